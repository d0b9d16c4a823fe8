/*
 * Fetches a URL with no params, headers or method extra, parses the body into the same LoginData
 * model that LoginManager delivers, and hands it to the one registered listener. Callers set the
 * listener on the shared instance before calling executeData.
 */
package com.lenovo.stv.payment.datamanager;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draralor.network.HttpIntent;
import com.draralor.network.HttpRequestManager;
import com.draralor.network.IHttpRequest;
import com.lenovo.stv.payment.models.LoginData;

public class QrcodeManager {
	private static final String TAG =QrcodeManager.class.getSimpleName();
	/**
	 * One listener for the shared instance, called without a null check from both callbacks.
	 */
	DataResultInterface mDataResultListener;
	private LoginData mLoginData;

	public interface DataResultInterface {
		public void showData(Object object);
		
		public void failed(String failReason, int responseCode,
				String responseMessage);

		public void noData();
	}



	private static QrcodeManager instance;

	public static QrcodeManager getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new QrcodeManager();
		}
	}


	public void executeData(String url) {

        Log.i(TAG, "executeData :"+url);

		// Held only in this local, so unlike LepayManager no later call can cancel the request.
		HttpRequestManager httpRequestTaskRecommend = new HttpRequestManager(); 
		HttpIntent httpIntent = new HttpIntent(url);
		
		httpRequestTaskRecommend.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(HttpRequestManager data) {
						// Parse or listener errors are logged and reported through failed. The body
						// carries the session tickets once a scan signs in, so it is not logged.
						try {
							Log.i(TAG, "onSuccess");
							// Each successful parse replaces mLoginData, so it holds the latest
							// reply across calls.
							mLoginData = JSON.parseObject(data.getDataString(), LoginData.class);
							mDataResultListener.showData(mLoginData);
						} catch (Exception e) {
							Log.i(TAG, "catch exception :"+e);
							mDataResultListener.failed(e.toString(), -1, e.getMessage());
						}
					}

					@Override
					public void onFailed(String failReason, int responseCode,
							String responseMessage) {
						Log.i(TAG, "failReason:" + failReason +";;responseCode :"+responseCode +";; responseMessage:"+responseMessage);
						// Network failures keep the library's code and message, while parse errors
						// from the catch above always carry -1 as the code.
						mDataResultListener.failed(failReason, responseCode, responseMessage);
					}
				});
	}





	public void setDataResultListener(DataResultInterface dataResultListener) {
		mDataResultListener = dataResultListener;
	}
}
