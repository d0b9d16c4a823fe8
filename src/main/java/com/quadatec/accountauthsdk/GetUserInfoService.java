/*
 * Runs the SDK's account requests in a background service. Static helpers pack an action and its
 * extras into an explicit intent, and onHandleIntent dispatches on that action to exchange an
 * authorization code for tokens, refresh a token, check the device user, or fetch basic or
 * extended user info. Each request goes through LetvAothSDKManager with a callback object that
 * maps the server's outcome to an SDK result code and reports it through the static callbacks held
 * by LetvAccountAuthSDK. A user-info fetch that fails with 1006 or 1009 chains into a token
 * refresh, whose success fetches the info again with the new token. Fetched info goes into the
 * shared mUserInfo map, which is handed to mGetUserInfoCallback on both success and failure.
 */
package com.quadatec.accountauthsdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quadatec.accountauthsdk.transport.GetAccessTokenTask;
import com.quadatec.accountauthsdk.transport.GetUserInfoTask;
import com.quadatec.accountauthsdk.transport.GetUserTopInfoTask;
import com.quadatec.accountauthsdk.transport.RefreshTokenTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoService extends IntentService {
	/**
	 * Appending the SDK version marks every log line; the same string is passed to super in the
	 * constructor and names the IntentService worker thread.
	 */
	private static final String TAG = "GetUserInfoService"
			+ LetvAccountAuthSDK.VERSION;

	/**
	 * The *_FROM_APP keys carry the caller's values from the static starters to onHandleIntent.
	 * KEY_UID, KEY_ACCESS_TOKEN and KEY_REFRESH_TOKEN are instead field names read from the stored
	 * account record JSON in the check-user branch.
	 */
	private static final String KEY_AUTH_CODE_FROM_APP = "auth_code_from_app";
	private static final String KEY_ACCESS_TOKEN_FROM_APP = "access_token_from_app";
	private static final String KEY_REFRESH_TOKEN_FROM_APP = "refresh_token_from_app";
	private static final String KEY_UID_FROM_APP = "uid_from_app";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_UID = "userid";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * Action strings select the branch in onHandleIntent. The through-code and access-token
	 * actions both end in getAccessToken and differ only in the extra key that carries the code.
	 */
	private static final String ACTION_GET_USER_TOKEN_THROUGH_CODE = "com.letv.accountauthsdk.get_user_token_through_code";
	private static final String ACTION_GET_ACCESS_TOKEN = "com.letv.accountauthsdk.get_access_token";
	private static final String ACTION_REFRESH_TOKEN = "com.letv.accountauthsdk.refresh_token";
	private static final String ACTION_CHECK_USER_TOKEN = "com.letv.accountauthsdk.check_user_token";
	private static final String ACTION_GET_USER_INFO = "com.letv.accountauthsdk.get_user_info";
	private static final String ACTION_GET_USER_TOP_INFO = "com.letv.accountauthsdk.get_user_top_info";
	/**
	 * Public extra key for the authorization code sent with ACTION_GET_USER_TOKEN_THROUGH_CODE.
	 */
	public static final String KEY_AUTHCODE = "com.letv.authcode";

	public static final String ACTION_CLOSE_AUTH_ACTIVITY = "com.letv.account_close_auth_acticity";

	/**
	 * Single result map reused across requests. setUserInfo overwrites its nine keys on a
	 * successful fetch, while failure reports pass the map as it stands without resetting it.
	 */
	final HashMap<String, Object> mUserInfo = new HashMap<String, Object>();

	public GetUserInfoService() {
		super(TAG);
	}

	/**
	 * Sets the same nine keys that setUserInfo writes to empty strings.
	 */
	private void clearUserInfo() {		
		mUserInfo.put("letv_uid","");
		mUserInfo.put("nickname","");
		mUserInfo.put("access_token","");
		mUserInfo.put("file_300*300","");
		mUserInfo.put("file_200*200","");
		mUserInfo.put("file_70*70","");
		mUserInfo.put("file_50*50","");
		mUserInfo.put("mobile","");
		mUserInfo.put("email","");
	}

	/**
	 * Writes one value per key. The avatar parameters map to the file_* keys by position, e.g.
	 * avatar360 goes to file_300*300.
	 */
	public void setUserInfo(String uid, String nickname,
			String accesss_token,String avatar360,String avatar200,String avatar70,
			String avatar50,String mobile,String eemail) {
		mUserInfo.put("letv_uid",uid);
		mUserInfo.put("nickname",nickname);
		mUserInfo.put("access_token",accesss_token);
		mUserInfo.put("file_300*300",avatar360);
		mUserInfo.put("file_200*200",avatar200);
		mUserInfo.put("file_70*70",avatar70);
		mUserInfo.put("file_50*50",avatar50);
		mUserInfo.put("mobile",mobile);
		mUserInfo.put("email",eemail);	
	}

	/**
	 * Called from both fetch callbacks at the end of every outcome, and from getAccessToken only
	 * on failure.
	 */
	public void sendCloseAccountBroadcast(Context context) {
		Log.i(TAG,"==send broadcast=======ACTION_CLOSE_AUTH_ACTIVITY=");
		context.sendBroadcast(new Intent(ACTION_CLOSE_AUTH_ACTIVITY));
	}

	/**
	 * 向应用提供获取用户token的服务
	 * **/
	public static void getUserTokenThroughCode(Context context, String authCode) {
		// setClass makes the intent explicit, so the action string only selects the branch in
		// onHandleIntent. The work runs later on the service's worker thread, not in the caller.
		Intent intent = new Intent(ACTION_GET_USER_TOKEN_THROUGH_CODE);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_AUTHCODE, authCode);
		context.startService(intent);
	}

	/**
	 * For this action onHandleIntent sets refreshTokenOnly. The result then goes to
	 * mRefreshTokenCallback instead of starting a user-info fetch.
	 */
	public static void RefreshToken(Context context, String refreshToken,
			String uid) {
		Intent intent = new Intent(ACTION_REFRESH_TOKEN);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_REFRESH_TOKEN_FROM_APP, refreshToken);
		intent.putExtra(KEY_UID_FROM_APP, uid);
		context.startService(intent);
	}

	/**
	 * Same exchange as getUserTokenThroughCode, but the code travels under KEY_AUTH_CODE_FROM_APP.
	 */
	public static void getAccessToken(Context context, String authCode) {
		Intent intent = new Intent(ACTION_GET_ACCESS_TOKEN);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_AUTH_CODE_FROM_APP, authCode);
		context.startService(intent);
	}

	/**
	 * The refresh token travels along so that a 1006 or 1009 failure of the fetch can refresh and
	 * retry without another call from the app.
	 */
	public static void GetUserInfo(Context context, String uid,
			String access_token,String refreshToken) {
		Intent intent = new Intent(ACTION_GET_USER_INFO);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_UID_FROM_APP, uid);
		intent.putExtra(KEY_ACCESS_TOKEN_FROM_APP, access_token);
		intent.putExtra(KEY_REFRESH_TOKEN_FROM_APP, refreshToken);
		context.startService(intent);
	}
	
	/**
	 * Same extras as GetUserInfo. The extended fetch also fills mobile and email.
	 */
	public static void GetUserTopInfo(Context context, String uid,
			String access_token,String refreshToken) {
		Intent intent = new Intent(ACTION_GET_USER_TOP_INFO);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_UID_FROM_APP, uid);
		intent.putExtra(KEY_ACCESS_TOKEN_FROM_APP, access_token);
		intent.putExtra(KEY_REFRESH_TOKEN_FROM_APP, refreshToken);
		context.startService(intent);		
	}

	/**
	 * Only the uid is sent. The tokens for the fetch come from the stored account record, once
	 * onHandleIntent has matched this uid against the system user id.
	 */
	public static void checkUserToken(Context context, String uid) {
		Intent intent = new Intent(ACTION_CHECK_USER_TOKEN);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_UID_FROM_APP, uid);
		context.startService(intent);
	}

	/**
	 * Set only in the ACTION_REFRESH_TOKEN branch, right before updateAccessToken, which reads it
	 * and clears it at entry.
	 */
	private boolean refreshTokenOnly = false;

	/**
	 * Runs the refresh request and routes its result. On success it either hands the new tokens to
	 * mRefreshTokenCallback or, when refreshTokenOnly is false, fetches user info with the new
	 * token. On failure the server code is mapped to an SDK code and sent to mRefreshTokenCallback
	 * for an explicit refresh, else (or when that is not registered) to mGetUserInfoCallback.
	 */
	public void updateAccessToken(String refreshToken, String uid) {
		// Taken for this refresh alone, so a later refresh from a user-info request fetches the info.
		final boolean onlyRefresh = refreshTokenOnly;
		refreshTokenOnly = false;

		RefreshTokenTask.RefreshedTokenGotCallback callback = new RefreshTokenTask.RefreshedTokenGotCallback() {

			@Override
			public void onRefreshedTokenGot(boolean isSuccess, int errorCode,
					String uid, String token,String refresh_token) {
				if (isSuccess) {
					// refreshTokenOnly is set in onHandleIntent only for ACTION_REFRESH_TOKEN.
					if (onlyRefresh) {
						if (LetvAccountAuthSDK.mRefreshTokenCallback != null) {
							Log.i(TAG,"==mRefreshTokenCallback=======RESPONSE_NO_ERROR=");
							LetvAccountAuthSDK.mRefreshTokenCallback
									.onAccessTokenGot(0, uid, token,refresh_token);
						} else {
							Log.i(TAG,"==mRefreshTokenCallback====callback null==");
						}
						return;
					}

					Log.i(TAG,"==RefreshToken====and get user info==");
					
					// The branch reads the SDK-wide REQUEST_INFO_TYPE, not which fetch led here. A
					// basic fetch that needed a refresh is therefore retried as a top-info fetch
					// when that setting is REQUEST_TOP_INFO.
					if(LetvAccountAuthSDK.REQUEST_INFO_TYPE == LetvAccountAuthSDK.REQUEST_TOP_INFO){
						// The refreshed pair is passed on, so on success the retried fetch saves
						// the new refresh token in the account record. A second expiry then
						// refreshes with the new one.
						getUserTopInfo(uid, token,refresh_token);
					}else{
						getUserBasicInfo(uid, token,refresh_token);
					}
				} else {
					// A failed explicit refresh goes to mRefreshTokenCallback when it is set; one
					// started from a user-info request goes to mGetUserInfoCallback.
					if (onlyRefresh && LetvAccountAuthSDK.mRefreshTokenCallback != null) {
						// Explicit-refresh mapping: 1000 gives 20106, 1003 gives 20103, and 1006
						// as well as any other code gives 20105. The uid and token strings are
						// empty on every failure.
						if (errorCode == 1000) {
							Log.i(TAG,"===updateAccessToken===mRefreshTokenCallback=======ERROR_PARAMS=");		
							LetvAccountAuthSDK.mRefreshTokenCallback
							.onAccessTokenGot(20106, "",
									"","");
							
						} else if (errorCode == 1003) {
							Log.i(TAG,"====updateAccessToken===mRefreshTokenCallback=======ERROR_CLIENT_AUTHENTICATION_FAIL=");
							LetvAccountAuthSDK.mRefreshTokenCallback
							.onAccessTokenGot(
									20103, "",
									"","");
							
						} else if (errorCode == 1006) {
							Log.i(TAG,"=====updateAccessToken====mRefreshTokenCallback=======ERROR_UNACCEPTABLE_TOKEN=");
							LetvAccountAuthSDK.mRefreshTokenCallback
							.onAccessTokenGot(20105, "",
									"","");
						} else {
							Log.i(TAG,"====updateAccessToken===mRefreshTokenCallback===else====SDK_ERROR_TOKEN_EXPIRED=");
							LetvAccountAuthSDK.mRefreshTokenCallback
							.onAccessTokenGot(20105, "",
									"","");
						}
					} else if(LetvAccountAuthSDK.mGetUserInfoCallback != null){
						// User-info mapping uses other server codes: 1000 gives 20106, 1007 gives
						// 20103, 1008 gives 20107, and any other gives 20105. For example, a 1003
						// here falls through to 20105, not 20103.
						if (errorCode == 1000) {
							Log.i(TAG,"=updateAccessToken====mGetUserInfoCallback===ERROR_PARAMS=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20106, mUserInfo);
						} else if (errorCode == 1007) {
							Log.i(TAG,"===updateAccessToken=====mGetUserInfoCallback===ERROR_NO_API_AUTHENTICATION=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20103, mUserInfo);
						} else if (errorCode == 1008) {
							Log.i(TAG,"====updateAccessToken===mGetUserInfoCallback===ERROR_USER_NOT_EXISTENT=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20107, mUserInfo);
						} else  {
							Log.i(TAG,"====updateAccessToken===mGetUserInfoCallback===else====SDK_ERROR_TOKEN_EXPIRED======");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20105, mUserInfo);
						} 
					}else {
						//refresh callback is null;
						Log.i(TAG,"==mRefreshTokenCallback=====status wrong=====callback null==");
					}
				}

			}
		};
		
		Log.d(TAG, "====refreshToken====" + "====uid==" + uid);
		// appid and redirect_uri are read from LetvAccountAuthSDK at call time. The outcome,
		// including any chained fetch, is reported only through the callback above.
		LetvAothSDKManager.RefreshToken(this, LetvAccountAuthSDK.appid, refreshToken, uid,
				LetvAccountAuthSDK.redirect_uri, callback);
	}

	/**
	 * Exchanges an authorization code for a uid and token pair. Success goes to
	 * mGetAccessTokenCallback with code 0 and sends no close broadcast. Failure sends the close
	 * broadcast first, even with no callback registered, then reports 1000 as 20106 and any other
	 * code as 20105, with empty strings.
	 */
	public void getAccessToken(String authCode) {
		GetAccessTokenTask.AccesssTokenGotCallback callback = new GetAccessTokenTask.AccesssTokenGotCallback() {
			@Override
			public void onAccesssTokenGot(boolean isSuccess, int errorCode,
					String uid, String access_token,String refresh_token) {
				
				if(isSuccess){
					if (LetvAccountAuthSDK.mGetAccessTokenCallback != null) {
						Log.i(TAG,"==mGetAccessTokenCallback===RESPONSE_NO_ERROR=======");
						LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(
							0, uid, access_token,refresh_token);						
					} else{
						//access token callback is null;
						Log.i(TAG,"==mGetAccessTokenCallback==is null=======");
					}
				}else{
					if(null != LetvAccountAuthSDK.mGetAccessTokenCallback){
						sendCloseAccountBroadcast(getApplicationContext());
						if (errorCode == 1000) {
							Log.i(TAG,"==mGetAccessTokenCallback===SDK_ERROR_VERSION_EXPIRED==========ERROR_PARAMS==");
							LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(20106,"", "","");
						} else {
							Log.i(TAG,"==mGetAccessTokenCallback===SDK_ERROR_VERSION_EXPIRED==========SDK_ERROR_TOKEN_EXPIRED==");
							LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(20105,"", "","");
						}
					}else{
						//access token callback is null;
						sendCloseAccountBroadcast(getApplicationContext());
						Log.i(TAG,"==mGetAccessTokenCallback==status wrong=====callback null==");
					}					
				}
			}
		};
		// Unlike the refresh request, this exchange also sends appsecret.
		LetvAothSDKManager.GetAccessToken(this, LetvAccountAuthSDK.appid, LetvAccountAuthSDK.appsecret, authCode,
				LetvAccountAuthSDK.redirect_uri, callback);
	}

	/**
	 * preUid and refresh_token are kept for a retry: on 1006 or 1009 the refresh uses preUid, the
	 * uid the request was made with, not the uid the callback receives.
	 */
	public void getUserBasicInfo(String preUid, String accesss_token,
			String refresh_token) {

		GetUserInfoTask.UserInfoGotCallback callback = new GetUserInfoTask.UserInfoGotCallback() {

			@Override
			public void onUserInfoGot(boolean isSuccess, int errorCode,
					String uid, String nickname, String access_token,
					String avatar360, String avatar200, String avatar70,
					String avatar50) {
				if (isSuccess) {
					// Mobile and email are stored as empty strings because this response does not
					// carry them.
					setUserInfo(uid, nickname, access_token, avatar360, avatar200, avatar70, avatar50,"","");

					if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
						Log.i(TAG,"==mGetUserInfoCallback===RESPONSE_NO_ERROR=====");
						LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
								0, mUserInfo);
					} else{
						//user info callback is null;
						Log.i(TAG,"==mGetUserInfoCallback====callback null==");
					}
 
					// Saved only after the app's callback has returned. The record pairs the
					// access token from the response with the refresh token this fetch was started
					// with.
					ConfigureManager.getInstance().saveAccountRecord(
							GetUserInfoService.this, uid, access_token,
							refresh_token, nickname);
				} else {
					// These two codes start a refresh instead of a report. The app then hears only
					// from updateAccessToken's failure branch or from the retried fetch.
					if (errorCode == 1006|| errorCode == 1009) {
						// refresh token
						Log.i(TAG,"==updateAccessToken=====");
						updateAccessToken(refresh_token, preUid);
					} else if (errorCode == 1000) {
						if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
							Log.i(TAG,"==mGetUserInfoCallback===ERROR_PARAMS=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20106, mUserInfo);
						}else{
							Log.i(TAG,"==mGetUserInfoCallback====status wrong=====callback null==");						
						}
					} else if (errorCode == 1007) {
						if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
							Log.i(TAG,	"==mGetUserInfoCallback===ERROR_NO_API_AUTHENTICATION=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20103,
									mUserInfo);
						}else{
							Log.i(TAG,"==mGetUserInfoCallback====status wrong=====callback null==");							
						}				
					} else if (errorCode == 1008) {
						if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
							Log.i(TAG,	"==mGetUserInfoCallback===ERROR_USER_NOT_EXISTENT=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20107,
									mUserInfo);
						}else{
							Log.i(TAG,"==mGetUserInfoCallback====status wrong=====callback null==");							
						}					
					}else {
						if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
							Log.i(TAG,	"==mGetUserInfoCallback===else====SDK_ERROR_TOKEN_EXPIRED=");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
								20105, mUserInfo);
						}else{
							Log.i(TAG,"==mGetUserInfoCallback====status wrong=====callback null==");							
						}					
					}
				}
				// Reached on every outcome, including right after a refresh was started for 1006
				// or 1009. The close broadcast therefore does not wait for the retried fetch.
				sendCloseAccountBroadcast(getApplicationContext());
			}
		};

		LetvAothSDKManager.GetUserInfo(this, LetvAccountAuthSDK.appid, preUid, accesss_token,callback);
	}

	/**
	 * Same flow as getUserBasicInfo, but through the top-info request, whose response also carries
	 * mobile and email. Error mapping, refresh on 1006 or 1009, saving and the close broadcast
	 * match the basic path.
	 */
	public void getUserTopInfo(String preUid, String access_token,String refresh_token) {
		GetUserTopInfoTask.UserTopInfoGotCallback callback = new GetUserTopInfoTask.UserTopInfoGotCallback() {

	        @Override
	        public void onUserTopInfoGot(boolean isSuccess, int errorCode, String uid, String nickname, String access_token, String avatar360,
	            String avatar200, String avatar70, String avatar50, String mobile, String email) {
				if (isSuccess) {
					setUserInfo(uid, nickname, access_token, avatar360, avatar200, avatar70, avatar50,mobile,email);

					if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
						Log.i(TAG,"==UserTopInfoGotCallback===RESPONSE_NO_ERROR=====");
						LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(0, mUserInfo);
					} else{
						//user info callback is null;
						Log.i(TAG,"==UserTopInfoGotCallback====callback null==");
					}
 
					ConfigureManager.getInstance().saveAccountRecord(
							GetUserInfoService.this, uid, access_token,
							refresh_token, nickname);
				} else {
					if (errorCode == 1006|| errorCode == 1009) {
						// refresh token
						Log.i(TAG,"==updateAccessToken=====");
						updateAccessToken(refresh_token, preUid);
					} else if (errorCode == 1000) {
						if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
							Log.i(TAG,"==UserTopInfoGotCallback===ERROR_PARAMS=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20106, mUserInfo);
						}else{
							Log.i(TAG,"==UserTopInfoGotCallback====status wrong=====callback null==");						
						}
					} else if (errorCode == 1007) {
						if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
							Log.i(TAG,	"==UserTopInfoGotCallback===ERROR_NO_API_AUTHENTICATION=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20103,
									mUserInfo);
						}else{
							Log.i(TAG,"==UserTopInfoGotCallback====status wrong=====callback null==");							
						}					
					} else if (errorCode == 1008) {
						if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
							Log.i(TAG,	"==UserTopInfoGotCallback===ERROR_USER_NOT_EXISTENT=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20107,
									mUserInfo);
						}else{
							Log.i(TAG,"==UserTopInfoGotCallback====status wrong=====callback null==");							
						}					
					}else {
						if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
							Log.i(TAG,	"==UserTopInfoGotCallback===else====SDK_ERROR_TOKEN_EXPIRED=");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
								20105, mUserInfo);
						}else{
							Log.i(TAG,"==UserTopInfoGotCallback====status wrong=====callback null==");							
						}					
					}
				}
				sendCloseAccountBroadcast(getApplicationContext());
	        }

		};

		LetvAothSDKManager.GetUserTopInfo(this, LetvAccountAuthSDK.appid, preUid, access_token,callback);		
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time. An action that matches no
	 * branch is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_GET_USER_TOKEN_THROUGH_CODE.equals(intent.getAction())) {
			String authCode = intent.getStringExtra(KEY_AUTHCODE);
			getAccessToken(authCode);
		} else if (ACTION_CHECK_USER_TOKEN.equals(intent.getAction())) {
			String userId = intent.getStringExtra(KEY_UID_FROM_APP);
			// The app's uid must match the device's system uid, compared ignoring case. For
			// example, app uid ABC with system uid abc passes. An empty app uid fails with 20102,
			// and an empty system uid fails earlier with 20109.
			String systemId = Utils.getSystemUseId(this);

			if (TextUtils.isEmpty(systemId)) {
				if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
					Log.i(TAG,"==mGetUserInfoCallback===CHECK_USER_TOKEN======SDK_ERROR_SYSTEM_NO_UID=====");
					LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
							20109, mUserInfo);
				}else{
					Log.i(TAG,"=====CHECK_USER_TOKEN======calback is null=====");	
				}
				return;
			}

			if (TextUtils.isEmpty(userId) || userId.equalsIgnoreCase(systemId) == false) {
				if (null != LetvAccountAuthSDK.mGetUserInfoCallback) {
					Log.i(TAG,"==mGetUserInfoCallback===CHECK_USER_TOKEN======ERROR_ILLEGAL_AUTHORIZE_CODE=====");					
					LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
							20102, mUserInfo);
				}else{
					Log.i(TAG,"=====CHECK_USER_TOKEN======ERROR_ILLEGAL_AUTHORIZE_CODE===call back is null==");
				}
				return;
			}

			ConfigureManager manager = ConfigureManager.getInstance();

			// The record must be JSON holding userid, access_token and refresh_token, and the
			// fetch uses the stored uid, not the app's extra. A missing key makes getString throw
			// JSONException, which is only printed. An empty record likewise ends the request with
			// no callback.
			String accountRecord = manager.loadAccountRecords(this);
			try {
				if (!TextUtils.isEmpty(accountRecord)) {
					JSONObject jsonObject = new JSONObject(accountRecord);
					getUserBasicInfo(jsonObject.getString(KEY_UID),
							jsonObject.getString(KEY_ACCESS_TOKEN),
							jsonObject.getString(KEY_REFRESH_TOKEN));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (ACTION_GET_ACCESS_TOKEN.equals(intent.getAction())) {
			String authCode = intent.getStringExtra(KEY_AUTH_CODE_FROM_APP);
			getAccessToken(authCode);
		} else if (ACTION_REFRESH_TOKEN.equals(intent.getAction())) {
			String refreshToken = intent	.getStringExtra(KEY_REFRESH_TOKEN_FROM_APP);
			String uid = intent.getStringExtra(KEY_UID_FROM_APP);

			// Must precede updateAccessToken, which takes this flag for its own result routing and
			// then clears it.
			refreshTokenOnly = true;
			updateAccessToken(refreshToken, uid);
		} else if (ACTION_GET_USER_INFO.equals(intent.getAction())) {
			String uid = intent.getStringExtra(KEY_UID_FROM_APP);
			String access_token = intent.getStringExtra(KEY_ACCESS_TOKEN_FROM_APP);
			String refresh_token = intent.getStringExtra(KEY_REFRESH_TOKEN_FROM_APP);
			getUserBasicInfo(uid, access_token,refresh_token);
		} else if (ACTION_GET_USER_TOP_INFO.equals(intent.getAction())) {
	        String uid = intent.getStringExtra(KEY_UID_FROM_APP);
	        String access_token = intent.getStringExtra(KEY_ACCESS_TOKEN_FROM_APP);
	        String refresh_token = intent.getStringExtra(KEY_REFRESH_TOKEN_FROM_APP);
	        getUserTopInfo(uid, access_token,refresh_token);
		}
	}

}
