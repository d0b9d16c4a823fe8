/*
 * Fetches a URL through the HttpRequestManager network layer, parses the JSON body into a
 * LepayData with fastjson and hands it to one registered listener. A caller gets the shared
 * instance, sets the listener, then calls executeData. The result or error arrives later through
 * the callback, and cancelRequest stops the latest request.
 */
package com.lenovo.stv.payment.datamanager;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draralor.network.HttpIntent;
import com.draralor.network.HttpRequestManager;
import com.draralor.network.IHttpRequest;
import com.lenovo.stv.payment.models.LepayData;

public class LepayManager {
	private static final String TAG =LepayManager.class.getSimpleName();
	/**
	 * The single listener for every request of the shared instance; it must be set before a
	 * response arrives, because both callbacks call it with no null check.
	 */
	DataResultInterface mDataResultListener;
	private LepayData mLepayData;

	public interface DataResultInterface {
		public void showData(Object object);
		
		public void failed(String failReason, int responseCode,
				String responseMessage);

		public void noData();
	}

	/**
	 * Replaced on each executeData call, so cancelRequest reaches only the most recent request.
	 */
	private HttpRequestManager httpRequestTaskRecommend;

	private static LepayManager instance;

	public static LepayManager getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	/**
	 * Rechecks under the class lock so that two threads that both saw null in getInstance still
	 * create just one instance.
	 */
	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new LepayManager();
		}
	}
	
	public void executeData(String url) {

        Log.i(TAG, "executeData :"+url);
		httpRequestTaskRecommend = new HttpRequestManager(); 
		HttpIntent httpIntent = new HttpIntent(url);
		
		httpRequestTaskRecommend.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(HttpRequestManager data) {
						// Any exception from parsing or from the listener is logged and reported
						// through failed.
						try {
							Log.i(TAG, "onSuccess");
							String result = data.getDataString();
							Log.i(TAG, "result :"+result);
							mLepayData = JSON.parseObject(data.getDataString(),
								LepayData.class);
							
							mDataResultListener.showData(mLepayData);
						} catch (Exception e) {
							Log.i(TAG, "catch exception :"+e);
							mDataResultListener.failed(e.toString(), -1, e.getMessage());
						}
					}

					@Override
					public void onFailed(String failReason, int responseCode,
							String responseMessage) {
						Log.i(TAG, "failReason:" + failReason +";;responseCode :"+responseCode +";; responseMessage:"+responseMessage);
						mDataResultListener.failed(failReason, responseCode, responseMessage);
					}
				});
	}

	
	public void cancelRequest() {
		if(httpRequestTaskRecommend != null) {
			httpRequestTaskRecommend.cancel();
		}
	}
	
	public void setDataResultListener(DataResultInterface dataResultListener) {
		mDataResultListener = dataResultListener;
	}
}
