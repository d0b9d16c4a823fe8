/*
 * Receives broadcasts from the account side and turns them into results on whichever static
 * callback in LetvAccountAuthSDK is set, checking the auth-code callback before the access-token
 * callback so that at most one fires. Cancel and failure broadcasts pass their raw error code
 * straight through. An auth-code broadcast takes the code and app id from
 * Utils.getAccountAuthCode, not from the intent, and requires that app id to match
 * LetvAccountAuthSDK.appid. It then either hands the code to GetUserInfoService for a network
 * token fetch (auth type 2) or reports the code or an error code to the callback.
 */
package com.quadatec.accountauthsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class AccountAuthSdkReceiver extends BroadcastReceiver {

	/**
	 * The SDK version is appended so log lines show which SDK build produced them.
	 */
	private static final String TAG = AccountAuthSdkReceiver.class.getSimpleName() + LetvAccountAuthSDK.VERSION;

	/**
	 * Result codes handed to callbacks: 20103 is reported only when the broadcast itself carried
	 * 20103, and every other failure on the auth-code path becomes 20104.
	 */
	private static final int NO_ERROR = 0;	
	private static final int APP_NO_PERMISSION = 20103;
	private static final int AUTHORIZE_FAIL = 20104;

	public static final String ACTION_SEND_AUTHCODE = "com.letv.account_send_authcode";
	public static final String KEY_AUTHCODE_SUCCESS = "com.letv.authcode_success";	
	public static final String KEY_AUTHCODE_ERRORCODE = "com.letv.authcode_errorcode";

	private static final String ACTION_LOGIN_CANCEL = "com.quadatec.login.cancel";
	private static final String ACTION_LOGIN_FAILED = "com.quadatec.login.failed";


	public void onReceive(Context context, Intent intent) {
	
		String action = intent.getAction();
		// The "errorCode" extra is forwarded unchanged (-1 when absent), with empty strings in
		// place of the code or tokens.
		if (ACTION_LOGIN_CANCEL.equals(action) || ACTION_LOGIN_FAILED.equals(action)) {
			int errcode = intent.getIntExtra("errorCode",-1);
			if(LetvAccountAuthSDK.mGetAuthCodeCallback != null){
				LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(errcode, "");
			} else if(LetvAccountAuthSDK.mGetAccessTokenCallback != null){
				LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(errcode, "", "", "");
			}
		} else if (ACTION_SEND_AUTHCODE.equals(action)) {
			
			// The default is true, so a broadcast without the success flag counts as success.
			boolean success = true;
			
			if(intent.hasExtra(KEY_AUTHCODE_SUCCESS)){
				success = intent.getBooleanExtra(KEY_AUTHCODE_SUCCESS, true);
			}
			
			//包含错误码就读出来
			int errorcode = -1;
			if(intent.hasExtra(KEY_AUTHCODE_ERRORCODE)){
				errorcode = intent.getIntExtra(KEY_AUTHCODE_ERRORCODE, -1);
			}
			
			// Index 0 holds the auth code and index 1 the app id it was issued for.
			String[] codeInfo = Utils.getAccountAuthCode(context);
			
			String code = codeInfo[0];  //从电视乐视账户获得的auth code
			String appid = codeInfo[1]; //传递过来的app id			
			Log.d(TAG, "== AccountAuthSdkReceiver == ===SDK.appid====" + LetvAccountAuthSDK.appid +  "===appid=====" + appid + "===success===" + success);
			
			// Both ids must be non-empty and equal ignoring case; otherwise the else branch below
			// reports failure even when success is true.
			if(!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(LetvAccountAuthSDK.appid) && appid.equalsIgnoreCase(LetvAccountAuthSDK.appid)){
				//授权类型 为2即为网络获取accessToken
				if(success && LetvAccountAuthSDK.getAuthType() == 2){
					Log.d(TAG, "=== ==get token success======");
					// In this branch no callback is invoked here; the result depends on the token
					// fetch.
					GetUserInfoService.getUserTokenThroughCode(context, code);
				}else if(success && LetvAccountAuthSDK.mGetAuthCodeCallback != null){						
					Log.d(TAG, "==== ==authorize success======");
					LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(NO_ERROR, code);
				}else if(LetvAccountAuthSDK.mGetAuthCodeCallback != null){
					// For example, errorcode 20103 gives 20103, while -1 or any other value gives
					// 20104.
					if(errorcode == APP_NO_PERMISSION){
						Log.d(TAG, "==get auth code callback====SDK_ERROR_APP_NO_PERMISSION======");
						LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(APP_NO_PERMISSION, "");
					} else {
						Log.d(TAG, "==get auth code callback====authorize fail======");
						LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(AUTHORIZE_FAIL, "");
					}
				}else if(LetvAccountAuthSDK.mGetAccessTokenCallback != null){
					if(errorcode == APP_NO_PERMISSION){
						Log.d(TAG, "==get access token callback== ==SDK_ERROR_APP_NO_PERMISSION======");
						LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(APP_NO_PERMISSION, "", "", "");
					} else {
						Log.d(TAG, "===get access token callback===authorize fail======");
						LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(AUTHORIZE_FAIL, "", "", "");
					}
				}else{
					// Reached when the broadcast reports failure and neither callback is set, so
					// only a log line results.
					Log.d(TAG, "== AccountAuthSdkReceiver == ==wrong else======");
				}
			}else{
				Log.d(TAG, "== AccountAuthSdkReceiver == ==authorize fail=====");
				if (LetvAccountAuthSDK.mGetAuthCodeCallback != null) {
					if(errorcode == APP_NO_PERMISSION){
						Log.d(TAG, "== AccountAuthSdkReceiver == ==SDK_ERROR_APP_NO_PERMISSION===2222===");
						LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(APP_NO_PERMISSION, "");
					} else {
						Log.d(TAG, "== AccountAuthSdkReceiver == ==authorize fail===2222===");
						LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(AUTHORIZE_FAIL, "");
					}
				} else if (LetvAccountAuthSDK.mGetAccessTokenCallback != null) {
					// Same mapping as above in one expression: 20103 stays 20103, anything else
					// becomes 20104.
					LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(errorcode == APP_NO_PERMISSION ? APP_NO_PERMISSION : AUTHORIZE_FAIL, "", "", "");
				} else {
					Log.d(TAG, "== AccountAuthSdkReceiver == ==mGetAuthCodeCallback===is null===");
				}
			}
		}
	}
}
