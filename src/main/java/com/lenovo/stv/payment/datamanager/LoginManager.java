/*
 * Signs a user in by posting the mobile number, password, an app source tag and device details as
 * a form to a given URL, then parses the reply into LoginData and passes it to the registered
 * listener. The shared instance keeps one listener, set through setDataResultListener, and both
 * network callbacks call it. Transport failures pass through with their own code and message,
 * while parse failures arrive as failed with code -1.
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

public class LoginManager {
	private static final String TAG =LoginManager.class.getSimpleName();
	/**
	 * Shared by every login request; replacing it while a request is in flight sends that reply to
	 * the new listener.
	 */
	DataResultInterface mDataResultListener;
	private LoginData loginData;
	private CheckCode checkCodeData;
	public  static final int TYPE_CHECK_CODE = 0;
	public  static final int TYPE_LOGIN_DATA = 1;

	public interface DataResultInterface {
		public void showData(Object data);
		
		public void failed(String failReason, int responseCode,
				String responseMessage);

		public void noData();
	}


	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new LoginManager();
		}
	}

	//用户登录接口
	public void executeLogin(String url, String name, String password, int versionCode, Context context) {
		Log.i(TAG, "LoginManager -- executeLogin");
		//http请求头
		Map<String, String> registerHeaderParams = new HashMap <String, String>();
		registerHeaderParams.put("Content-Type","application/x-www-form-urlencoded");

		// http请求参数
		Map<String, String> tokenParams = new HashMap <String, String>();
		// Tags the request with package name and version; for example, package a.b.tv at version
		// 12 gives "stv:a.b.tv:12".
		tokenParams.put("source", "stv:"+context.getPackageName()+":"+versionCode);
		tokenParams.put("mobile", name);
		tokenParams.put("password", password);
		//添加设备信息
		tokenParams.put("deviceid",android.os.Build.SERIAL);
		tokenParams.put("devicemodel",android.os.Build.MODEL);
		tokenParams.put("osversion", android.os.Build.VERSION.RELEASE);

		// A fresh manager per call; no reference is kept, so each login runs independently of
		// earlier ones.
		HttpRequestManager httpRequestTaskRegisterAndLogin = new HttpRequestManager();
		HttpIntent httpIntent = new HttpIntent(url);
		// The method extra switches the request to POST; params and headers go on the same intent.
		httpIntent.putExtra("method", "POST");
		httpIntent.setParams(tokenParams);
		httpIntent.setHeaders(registerHeaderParams);

		httpRequestTaskRegisterAndLogin.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack() {

					// A body that does not parse (an error page, say) is reported through failed;
					// a missing listener still throws out of this callback. The body carries the
					// session tickets, so it is not logged.
					@Override
					public void onSuccess(HttpRequestManager data) {
						Log.v(TAG, "onsuccess login data");
						try {
							loginData = JSON.parseObject(data.getDataString(), LoginData.class);
						} catch (Exception e) {
							mDataResultListener.failed(e.toString(), -1, e.getMessage());
							return;
						}
						// Runs only after a successful parse; the return above stops a stale
						// loginData from an earlier reply being shown.
						mDataResultListener.showData(loginData);
					}

					@Override
					public void onFailed(String failReason, int responseCode,
							String responseMessage) {

						Log.i(TAG, "onfailed register failreason:" + failReason +";;; reasonCode:"+responseCode +";;;reasonMessage:"+responseMessage);

						mDataResultListener.failed(failReason, responseCode, responseMessage);
					}

				});


	}

	public void setDataResultListener(DataResultInterface dataResultListener) {
		mDataResultListener = dataResultListener;
	}
}
