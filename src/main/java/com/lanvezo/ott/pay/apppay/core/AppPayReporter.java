/*
 * Sends payment analytics as HTTP GET requests for two events, order start and order complete.
 * Each builds "<report URL>/<event>?version=<n>&app_name=...&user_group=..." through baseBuilder,
 * and completion appends the order fields. Values are URL-encoded as UTF-8. A new AsyncTask
 * performs each request off the main thread and logs the URL and the response.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvezo.ott.pay.apppay.utils.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付数据上报
 */
public class AppPayReporter {
	/**
	 * Protocol version for each event path, filled by the static block; both are 1.
	 */
	private static final Map<String, Object> VERSIONS = new HashMap<String, Object>();
	private static final String SLASH_STR = "/";
	private static final String CONNECT_STR = "&";
	private static final String EQUAL_STR = "=";
	private static final String ASKER_STR = "?";
	private static final String APPPAYSTART = "paystart";
	private static final String APPPAYCOMPLETE = "paycomplete";
	public static void reportOrderStart(Context appContext, String appName, String packageName, String versionName, String versionCode, String userId, String userGroup){
		StringBuilder sb = baseBuilder(appContext, APPPAYSTART, appName, packageName, versionName, versionCode, userId, userGroup);
		executeReportHttpTask(sb.toString());
	}
	
	public static void reportOrderComplete(Context appContext, String appName, String packageName, String versionName, String versionCode, String userId, String userGroup, 
			String amount , String item, String desc, String trandeResult, String gatewayCode){
		StringBuilder sb = baseBuilder(appContext, APPPAYCOMPLETE, appName, packageName, versionName, versionCode, userId, userGroup);
		// Needed because baseBuilder ends with user_group and no trailing '&'.
		sb.append(CONNECT_STR);
		
		sb.append(ORDER_AMOUNT).append(EQUAL_STR).append(encodeValue(amount)).append(CONNECT_STR);
		sb.append(ORDER_ITEM).append(EQUAL_STR).append(encodeValue(item)).append(CONNECT_STR);
		sb.append(ORDER_DESC).append(EQUAL_STR).append(encodeValue(desc)).append(CONNECT_STR);
		sb.append(RETURN_CODE).append(EQUAL_STR).append(encodeValue(trandeResult)).append(CONNECT_STR);
		sb.append(GATEWAY_CODE).append(EQUAL_STR).append(encodeValue(gatewayCode));
		
		executeReportHttpTask(sb.toString());
	}
	
	private static StringBuilder baseBuilder(Context appContext, String order, String appName, String packageName, String versionName, String versionCode, String userId, String userGroup){
		StringBuilder sb = new StringBuilder();
		// The event name becomes a path segment, for example ".../paystart?version=1&...".
		sb.append(AppPay.getDataReportUrl(appContext)).append(SLASH_STR);
		sb.append(order).append(ASKER_STR);
		// The version comes from VERSIONS and is appended unencoded.
		sb.append(VERSION).append(EQUAL_STR).append(VERSIONS.get(order)).append(CONNECT_STR);
		sb.append(AppPayReporter.APP_NAME).append(EQUAL_STR).append(encodeValue(appName)).append(CONNECT_STR);
		sb.append(AppPayReporter.PACKAGE_NAME).append(EQUAL_STR).append(encodeValue(packageName)).append(CONNECT_STR);
		sb.append(AppPayReporter.VERSION_NAME).append(EQUAL_STR).append(encodeValue(versionName)).append(CONNECT_STR);
		sb.append(AppPayReporter.VERSION_CODE).append(EQUAL_STR).append(encodeValue(versionCode)).append(CONNECT_STR);
		sb.append(AppPayReporter.USER_ID).append(EQUAL_STR).append(encodeValue(userId)).append(CONNECT_STR);
		sb.append(AppPayReporter.USER_GROUP).append(EQUAL_STR).append(encodeValue(userGroup));
		return sb;
	}
	
	private static String encodeValue(String value){
		String result = "";
		try {
			// Any exception, including a null value, leaves the empty string, so the parameter is
			// sent as "name=".
			result = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static void executeReportHttpTask(String reportUrl){
		// A fresh task is needed for every report because an AsyncTask instance can execute only
		// once.
		ReportHttpTask  task= new ReportHttpTask();
		task.execute(reportUrl);
	}
	
	private static class ReportHttpTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Only the first URL is sent.
			String reportUrl = params[0];
			AppPay.log("reportUrl=" + reportUrl);
			return HttpUtil.httpGet(reportUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread; the response is only logged, and nothing else uses it.
			AppPay.log("result=" + result);
		}
		
		
		
	}
	
	private static final String APP_NAME = "app_name";
	private static final String PACKAGE_NAME = "package_name";
	private static final String VERSION_NAME = "version_name";
	private static final String VERSION_CODE = "version_code";
	private static final String USER_ID = "user_id";
	private static final String USER_GROUP = "user_group";
	private static final String ORDER_AMOUNT = "consume_fee";
	private static final String ORDER_ITEM = "item_name";
	private static final String ORDER_DESC = "description";
	private static final String RETURN_CODE = "return_code";
	private static final String GATEWAY_CODE = "gateway_code";
	private static final String VERSION = "version";
	
	
	/**
	 * Only static methods, so it is never instantiated.
	 */
	private AppPayReporter(){
	}
	
	static {
		VERSIONS.put(APPPAYSTART, 1);
		VERSIONS.put(APPPAYCOMPLETE, 1);
	}
}
