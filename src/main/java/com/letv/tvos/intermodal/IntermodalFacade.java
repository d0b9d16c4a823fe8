/*
 * Stateless entry point that delegates to the login, pay and core managers. login and both pay
 * overloads first call checkLogin and branch in its callback. A logged-in user goes straight to
 * the success callback or to PayManager; otherwise control goes to LoginManager.login or to a
 * LoginDialog that carries the order and listener. Setup goes through init or initWithKeys, and
 * each prepares ContextProvider before IntermodalManager.
 */
package com.letv.tvos.intermodal;

import android.content.Context;

import com.letv.core.utils.ContextProvider;
import com.letv.tvos.intermodal.core.IntermodalManager;
import com.letv.tvos.intermodal.login.LoginManager;
import com.letv.tvos.intermodal.login.listener.LeCheckLoginCallback;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.PayManager;
import com.letv.tvos.intermodal.pay.dialog.LoginDialog;
import com.letv.tvos.intermodal.pay.http.parameter.CpCreateOrderParameter;
import com.letv.tvos.intermodal.pay.http.parameter.LetvCreateOrderParameter;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

/**
 * 会员统一对外接口类.
 */
public class IntermodalFacade {

	/**
	 * 初始化会员组件.
	 */
	public void init(Context context) {
		// initIfNotInited runs before the manager is set up, in the same order as in initWithKeys.
		ContextProvider.initIfNotInited(context);
		IntermodalManager.init(context);
	}

	/**
	 * 检测登录状态.
	 */
	public void checkLogin(Context context, LeCheckLoginCallback callback) {
		LoginManager.getInstance().checkLogin(context, callback);
	}

	/**
	 * 会员登录.
	 */
	public void login(final Context context, final LeLoginCallback callback) {
		checkLogin(context, new LeCheckLoginCallback() {
			@Override
			public void onCheckLogin(boolean hasLoggedin, UserInfo ui) {
				// callback must be non-null. When the user is already logged in, it receives the
				// UserInfo from the check and no login flow starts.
				if (hasLoggedin) {
					callback.onLeLoginSuccess(ui);
				} else {
					LoginManager.getInstance().login(context, callback);
				}
			}
		});
	}

	/**
	 * 第三方支付接口.
	 */
	public void pay(final Context context, final CpCreateOrderParameter orderParameter,
			final OnLePayListener payListener) {
		checkLogin(context, new LeCheckLoginCallback() {
			@Override
			public void onCheckLogin(boolean hasLoggedin, UserInfo ui) {
				if (hasLoggedin) {
					PayManager.getInstance().pay(context, orderParameter, payListener);
				} else {
					// The order and listener are handed to the dialog, and payListener is not
					// called here.
					LoginDialog.showDialog(context, orderParameter, payListener);
				}
			}
		});
	}

	/**
	 * 第三方支付接口.
	 */
	public void pay(final Context context, final LetvCreateOrderParameter orderParameter,
			final OnLePayListener payListener) {
		checkLogin(context, new LeCheckLoginCallback() {
			@Override
			public void onCheckLogin(boolean hasLoggedin, UserInfo ui) {
				if (hasLoggedin) {
					PayManager.getInstance().pay(context, orderParameter, payListener);
				} else {
					// Same branching as the CpCreateOrderParameter overload, with the
					// LetvCreateOrderParameter passed through.
					LoginDialog.showDialog(context, orderParameter, payListener);
				}
			}
		});
	}

	/**
	 * [设置数据通信加密的公钥和私钥].
	 */
	public void initWithKeys(Context context, String publicKey, String privateKey) {
		ContextProvider.initIfNotInited(context);
		IntermodalManager.initWithKeys(context, publicKey, privateKey);
	}

	/**
	 * 调试模式开关.
	 */
	public void setDebugMode(boolean debugMode) {
		IntermodalManager.setDebugMode(debugMode);
	}
}
