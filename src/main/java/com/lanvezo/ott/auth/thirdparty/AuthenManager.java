/*
 * Runs the account open-and-login sequence on a background thread and reports progress, success or
 * failure to a caller's callback on the main thread. Unless force-open is configured, startAuth
 * first tries a user-profile content provider. If that gives nothing, it logs in with a cached
 * user id and server address, or else opens an account through the configured URLs and then logs
 * in with the returned id. Request bodies come from AuthenConfig.initAuthParams, responses are
 * parsed by AuthenResult, and on success the groups and token are stored through
 * AuthenConfig.saveUserInfo. Every callback goes through a main-looper Handler, and the callback
 * is held weakly, so a listener that has been garbage-collected simply receives nothing.
 */
package com.lanvezo.ott.auth.thirdparty;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvezo.ott.auth.thirdparty.utils.HttpUtil;
import com.lanvezo.ott.auth.thirdparty.utils.Utils;
import com.lanvezo.ott.pay.apppay.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 3A认证
 * 
 */
public class AuthenManager implements Handler.Callback {
	private static final String TAG = AuthenManager.class.getSimpleName();

	/**
	 * volatile, so the double-checked locking in getIntance publishes a fully built instance.
	 */
	private static volatile AuthenManager INSTANCE = null;	
	/**
	 * Set only by startAuth. A null argument there keeps the callback registered earlier.
	 */
	private WeakReference<IAuthenCallBack> mIAuthenCallBackRef = null;
	private Handler mUiHandler = null;

	private Context mContext = null;

	private boolean isInit = false;//认证是否初始化成功
	/**
	 * Keeps the application context so the singleton does not hold an Activity. It clears the
	 * cached groups and token but keeps the user id and server address, so a later start can still
	 * go straight to login.
	 */
	public AuthenManager(Context context) {
		mContext = context;
		if(!(mContext instanceof Application)){
			mContext = context.getApplicationContext();
		}
		
		mUiHandler = new Handler(Looper.getMainLooper(), this);
		//清空缓存的用户信息
		AuthenConfig.saveUserInfo(context, "", "", "");
		isInit = true;
	}

	/**
	 * Only the first caller's context is used. Contexts passed in later calls are ignored.
	 */
	public static AuthenManager getIntance(Context context) {
		if(INSTANCE == null){
			synchronized (AuthenManager.class) {
				if(INSTANCE == null){
					INSTANCE = new AuthenManager(context);
				}
			}
		}
		return INSTANCE;
	}
	
	public boolean isInit(){
		return isInit;
	}
	
	/**
	 * 开始三A认证
	 */
	public void startAuth(IAuthenCallBack iAuthenCallBack) {
		if (iAuthenCallBack != null) {
			this.mIAuthenCallBackRef = new WeakReference<AuthenManager.IAuthenCallBack>(iAuthenCallBack);
		}
		// Each startAuth call starts its own thread for the provider and network work.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Utils.d(TAG, "开始3A开户/登录操作.");

				// When force-open is set, the provider is skipped and the cached-login or open
				// path always runs.
				if(!AuthenConfig.isBestvForceOpen(mContext)) {
					if(loadByProvider()) {
						return;
					}
				}

				String userId = AuthenConfig.getUserId(mContext);
				String aaaServAddress = AuthenConfig.getSaveAAAservAddress(mContext);
				Utils.d(TAG, "缓存userId=" + userId + ", aaaServAddress=" + aaaServAddress);
				// Both the id and the address must be cached to skip the open step.
				if (!Utils.isEmpty(userId) && !Utils.isEmpty(aaaServAddress)) {
					doLoginTask(userId, aaaServAddress);
                } else {
					doOpenTask();
				}
			}
		}).start();
	}

	private boolean loadByProvider() {
		Utils.d(TAG, "尝试从userprofile获取数据.");
		Cursor cursor = null;
		try {
			// "1" is passed as the selection argument, with a null selection.
			String[] args = {"1"};
			Uri uri = Uri.parse(AuthenConfig.USER_PROFILE_URI);
			cursor = mContext.getContentResolver().query(uri, null, null, args, null);
			if(cursor == null) {
				return false;
			}

			cursor.moveToFirst();
			AuthenResult result = AuthenResult.getAuthenResult(cursor);
			// All four values must be non-empty to count as a hit. Only the user id is saved here;
			// the groups and token are saved by setIAuthenCallBackResult.
			if(!Utils.isEmpty(result.getUserID())
					&& !Utils.isEmpty(result.getUserGroup())
					&& !Utils.isEmpty(result.getUserGroup2())
					&& !Utils.isEmpty(result.getUserToken())) {
				Utils.d(TAG, "通过userprofile获取到了userId等数据.");
				AuthenConfig.saveUserId(mContext, result.getUserID());
				setIAuthenCallBackResult(result);
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return true;
	}

	//开户请求
	private void doOpenTask() {
		// Sends STEP_USER_OPEN and then the open request. An RC of zero or more saves the returned
		// AAA address and user id, then continues into doLoginTask on the same thread. A negative
		// RC goes to onAuthenFailed.
		Utils.d(TAG, "开户请求.");
		setIAuthenStep(IAuthenCallBack.STEP_USER_OPEN);
		String params = build(null);
        String result = getOpenServerResult(params);
        AuthenResult authRet = AuthenResult.getAuthenResult(result);
		authRet.parse();
		setIAuthenStep(IAuthenCallBack.STEP_USER_OPEN_DONE);
		if (authRet.getRC() >= 0) {
			String userId = authRet.getUserID();
            String aaaServAddress = authRet.getAAASrvAddress();
            AuthenConfig.saveAAAservAddress(mContext, authRet.getAAASrvAddress());
			AuthenConfig.saveUserId(mContext, userId);
			Utils.d(TAG, "开户成功, userId=" + userId + ",aaaServAddress=" + aaaServAddress);
			doLoginTask(userId, aaaServAddress);
		} else {
			Utils.d(TAG, "开户失败: " + authRet.getRM());
			setIAuthenFailed(authRet.getRC(), authRet.getRM());
		}
	}

	//登陆请求
	private void doLoginTask(String userId, String aaaServAddress) {
		// Passes "UserGroup2" and "UserToken" as field names to AuthenResult. An RC of zero or
		// more counts as success.
		Utils.d(TAG, "登录请求.");
		setIAuthenStep(IAuthenCallBack.STEP_USER_LOGIN);
		String params = build(userId);
		String result = getLoginServerResult(params, aaaServAddress);
		AuthenResult authRet = AuthenResult.getAuthenResult(result, "UserGroup2", "UserToken");
		authRet.parse();
		setIAuthenStep(IAuthenCallBack.STEP_USER_LOGIN_DONE);
		if (authRet.getRC() >= 0) {
			Utils.d(TAG, "登录成功，已获取userId等数据!!!");
			setIAuthenCallBackResult(authRet);
		} else {
			Utils.d(TAG, "登录失败，获取userId等数据失败: " + authRet.getRM());
			setIAuthenFailed(authRet.getRC(), authRet.getRM());
		}
	}

	/*** handler回调  ***/
	private static final int MESSAGE_STEP = 0;
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MSG_FAILED = 2;

	@Override
	public boolean handleMessage(Message msg) {
		// Messages are dropped when no callback has been set or the callback has been collected.
		// The method always returns true, so the Handler treats each message as handled.
		if (mIAuthenCallBackRef != null) {
			final IAuthenCallBack iAuthenCallBack = mIAuthenCallBackRef.get();
			if (iAuthenCallBack != null) {
				switch (msg.what) {
				case MESSAGE_STEP:
					int step = (Integer) msg.obj;
					if (iAuthenCallBack != null)
						iAuthenCallBack.onAuthenProgress(step);
					break;
				case MESSAGE_SUCCESS:
					AuthenResult result = null;
					try {
						result = (AuthenResult) msg.obj;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result != null && iAuthenCallBack != null)
						iAuthenCallBack.onAuthenSuccess(result);
					break;
				case MSG_FAILED:
					// obj is {Integer rc, String rm}, as built by setIAuthenFailed.
					Object[] objs = (Object[]) msg.obj;
					if (iAuthenCallBack != null && objs != null
							&& objs.length >= 2)
						iAuthenCallBack.onAuthenFailed((Integer) objs[0],
								(String) objs[1]);
					break;
				default:
					break;
				}
			}
		}
		return true;
	}

	private void setIAuthenStep(int step) {
		mUiHandler.obtainMessage(MESSAGE_STEP, Integer.valueOf(step))
				.sendToTarget();
	}

	private void setIAuthenCallBackResult(AuthenResult result) {
		// Stores the values before posting, so the saved token is current when onAuthenSuccess
		// runs.
		AuthenConfig.saveUserInfo(mContext, result.getUserGroup(), result.getUserGroup2(), result.getUserToken());
		mUiHandler.obtainMessage(MESSAGE_SUCCESS, result).sendToTarget();
	}

	private void setIAuthenFailed(int rc, String rm) {
		mUiHandler.obtainMessage(MSG_FAILED, new Object[] { rc, rm })
				.sendToTarget();
	}

	/**
	 * 收听认证回调
	 * 
	 * 
	 */
	public interface IAuthenCallBack {

		/** 开始开户操作 */
		public static final int STEP_USER_OPEN = 0;
		/** 开户操作完成 */
		public static final int STEP_USER_OPEN_DONE = 1;
		/** 开始登录操作 */
		public static final int STEP_USER_LOGIN = 2;
		/** 登录操作结束 */
		public static final int STEP_USER_LOGIN_DONE = 3;

		/**
		 * 收听认证操作进度
		 * 
		 * @param step
		 *            操作步骤
		 */
		public void onAuthenProgress(int step);

		/**
		 * 认证成功，返回认证数据
		 * 
		 * @param resultBean
		 */
		public void onAuthenSuccess(AuthenResult resultBean);

		/**
		 * 认证失败，返回错误码和错误信息
		 * 
		 * @param errorCode
		 *            错误码
		 * @param errorMessage
		 *            错误信息
		 */
		public void onAuthenFailed(int errorCode, String errorMessage);
	}


	/**
	 * Posts to each open URL in order and stops at the first non-empty response. If every URL
	 * fails, the last response is returned, which may be empty.
	 */
	private String getOpenServerResult(String params) {
		String result = null;
		String [] urls = AuthenConfig.getOpenUrls(mContext);
		for (String url : urls) {
			Utils.d(TAG, "url=" + url + "\n" + "params=" + params);
			result = HttpUtil.httpPost(url, params);

			if(!Utils.isEmpty(result)) {
				break;
			}
		}
		Utils.d(TAG, "result=" + result);
		return result;
	}

	public String getLoginServerResult(String params, String aaaServAddress) {
		String url = AuthenConfig.getLoginAddress(aaaServAddress);
		Utils.d(TAG, "url=" + url + "\n" + "params=" + params);
		String result = HttpUtil.httpPost(url, params);
		Utils.d(TAG, "result=" + result);
		return result;
	}

	/***
	 * 创建请求参数
	 * @param userId
	 */
	private String build(String userId) {
		// Exceptions from initAuthParams are only logged, so a partly filled map is still encoded
		// by CommonUtils.buildParams.
		Map<String, String> paramsMap = new HashMap<String, String>();
		try {
			AuthenConfig.initAuthParams(mContext, paramsMap, userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CommonUtils.buildParams(paramsMap);
	}
}
