/*
 * Drives phone sign-up in two steps against caller-given URLs. executeCheckCode posts only the
 * mobile number and parses the reply as CheckCode. executeRegisterAndLogin then posts the number,
 * password, code, an app source tag and device details, and parses the reply as LoginData. Both
 * replies go to the one listener on the shared instance, so showData carries TYPE_CHECK_CODE or
 * TYPE_REGISTER_AND_LOGIN_DATA to say which step finished. Parse failures arrive as failed with
 * code -1; transport failures keep their own code and message.
 */
package com.lenovo.stv.payment.datamanager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draralor.network.HttpIntent;
import com.draralor.network.HttpRequestManager;
import com.draralor.network.IHttpRequest;
import com.lenovo.stv.payment.models.CheckCode;
import com.lenovo.stv.payment.models.LoginData;

import java.util.HashMap;
import java.util.Map;

public class RegisterManager {
	private static final String TAG =RegisterManager.class.getSimpleName();
	/**
	 * One listener for both request kinds; it must be set before either reply arrives.
	 */
	DataResultInterface mDataResultListener;
	private LoginData registerAndLoginData;
	private CheckCode checkCodeData;
	/**
	 * Passed as the first argument of showData so a listener can branch on which request answered;
	 * for example, 0 means the data is a CheckCode.
	 */
	public  static final int TYPE_CHECK_CODE = 0;
	public  static final int TYPE_REGISTER_AND_LOGIN_DATA = 1;

	public interface DataResultInterface {
		public void showData(int type,Object data);
		
		public void failed(String failReason, int responseCode,
				String responseMessage);

		public void noData();
	}


	private static RegisterManager instance;

	public static RegisterManager getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new RegisterManager();
		}
	}

	/**
	 * Sends only the mobile field, as a POST form with the same header the register call uses.
	 */
	public void executeCheckCode(String url, String name, Context context) {
		//http请求头
		Map<String, String> headerParams = new HashMap <String, String>();
		headerParams.put("Content-Type","application/x-www-form-urlencoded");

		// http请求参数
		Map<String, String> tokenParams = new HashMap <String, String>();
		tokenParams.put("mobile", name);

		HttpRequestManager httpRequestTaskCheckCode = new HttpRequestManager();
		HttpIntent httpIntent = new HttpIntent(url);
		httpIntent.putExtra("method", "POST");
		httpIntent.setParams(tokenParams);
		httpIntent.setHeaders(headerParams);

		httpRequestTaskCheckCode.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack() {
					// A body that does not parse is reported through failed; an unset listener
					// still throws here.
					@Override
					public void onSuccess(HttpRequestManager data) {
						// Unlike the register reply, this body is logged whole at verbose level.
						Log.v(TAG, "onsuccess register data" + data.getDataString());
						try {
							checkCodeData = JSON.parseObject(data.getDataString(), CheckCode.class);
						} catch (Exception e) {
							mDataResultListener.failed(e.toString(), -1, e.getMessage());
							return;
						}
						// Reached only when parsing succeeded, tagged so the listener treats the
						// data as a CheckCode.
						mDataResultListener.showData(TYPE_CHECK_CODE,checkCodeData);
					}

					@Override
					public void onFailed(String failReason, int responseCode,
										 String responseMessage) {

						Log.i(TAG, "onfailed register");

						mDataResultListener.failed(failReason, responseCode, responseMessage);
					}

				});
	}

	public void executeRegisterAndLogin(String url, String name, String password
			,String checkCode, int versionCode, Context context) {
        Log.i(TAG , "checkCode received");
		//http请求头
		Map<String, String> registerHeaderParams = new HashMap <String, String>();
		registerHeaderParams.put("Content-Type","application/x-www-form-urlencoded");

		// http请求参数
		Map<String, String> tokenParams = new HashMap <String, String>();
		// Same source tag as LoginManager; for example, package a.b.tv at version 12 gives
		// "stv:a.b.tv:12".
		tokenParams.put("source", "stv:"+context.getPackageName()+":"+versionCode);
		tokenParams.put("mobile", name);
		tokenParams.put("password", password);
		// checkCode is sent as given; this method does not check that executeCheckCode ran before
		// it.
		tokenParams.put("code", checkCode);
		// 添加设备信息
		tokenParams.put("deviceid",android.os.Build.SERIAL);
		tokenParams.put("devicemodel",android.os.Build.MODEL);
		tokenParams.put("osversion", android.os.Build.VERSION.RELEASE);

		HttpRequestManager httpRequestTaskRegisterAndLogin = new HttpRequestManager();
		HttpIntent httpIntent = new HttpIntent(url);
		httpIntent.putExtra("method", "POST");
		httpIntent.setParams(tokenParams);
		httpIntent.setHeaders(registerHeaderParams);

		httpRequestTaskRegisterAndLogin.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack() {

					// A body that does not parse is reported through failed; an unset listener
					// still throws here. The body carries the session tickets, so it is not logged.
					@Override
					public void onSuccess(HttpRequestManager data) {
						Log.v(TAG, "onsuccess register and login data");
						try {
							registerAndLoginData = JSON.parseObject(data.getDataString(), LoginData.class);
						} catch (Exception e) {
							mDataResultListener.failed(e.toString(), -1, e.getMessage());
							return;
						}
						// The return in the catch keeps showData from firing with a
						// registerAndLoginData left from an earlier reply.
						mDataResultListener.showData(TYPE_REGISTER_AND_LOGIN_DATA,registerAndLoginData);
					}

					@Override
					public void onFailed(String failReason, int responseCode,
										 String responseMessage) {

						Log.i(TAG, "onfailed register failreason:" + failReason +";;; reasonCode:"+responseCode +";;;reasonMessage:"+responseMessage);

						mDataResultListener.failed(failReason, responseCode, responseMessage);
					}

				});


	}

	/**
	 * Replacing the listener also redirects replies of requests still in flight.
	 */
	public void setDataResultListener(DataResultInterface dataResultListener) {
		mDataResultListener = dataResultListener;
	}
}
