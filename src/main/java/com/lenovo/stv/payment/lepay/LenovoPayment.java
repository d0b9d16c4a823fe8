/*
 * Starts a payment from one lazily created shared instance. init stores a Context and sets up the
 * networking and cache profile. pay then checks six order fields, copies them into static Product
 * fields, and opens either the payment screen or a QR code login screen, depending on the stored
 * login state. pay and checkLoginStatus both use the Context from init, so init must run first. A
 * PayCallBack registered by the caller is held for other code to fetch through getPayCallBack.
 */
package com.lenovo.stv.payment.lepay;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draralor.common.Logger;
import com.draralor.common.Util;
import com.draralor.utils.Profile;
import com.draralor.volley.VolleyLog;
import com.lenovo.stv.payment.activity.LenovoPayActivity;
import com.lenovo.stv.payment.activity.QrcodeLoginActivity;
import com.lenovo.stv.payment.activity.StvLIDTool;
import com.lenovo.stv.payment.models.Product;

public class LenovoPayment {
	private static final String TAG = LenovoPayment.class.getSimpleName();

	private Context mContext;
	private String userName;
	private static LenovoPayment instance;
	private PayCallBack payCallBack;
	
	/**
	 * The first null check takes no lock, so only early calls reach syncInit. syncInit checks
	 * again under the class lock, so two threads that both enter it build one object between them.
	 */
	public static LenovoPayment getInstance() {
		if (instance == null) {
			syncInit();
		}

		return instance;
	}
	private static synchronized void syncInit()
	{
		if (instance == null) {
			instance = new LenovoPayment();
		}
	}

	public void init(Context context){
		mContext = context;
		// Volley setup gets the application context, while mContext keeps whatever context the
		// caller passed, and pay starts activities from mContext.
		initVolley(mContext.getApplicationContext(), true);
		Logger.setDebugMode(false);
	}
	private void initVolley(Context context, boolean debug) {
		
		Logger.i(TAG, "initVolley");
		
		VolleyLog.DEBUG = debug;
		Profile.CacheConfig.setExternalCache(Util.hasSDCard());
		// 10*60000 ms is 600000 ms, so cached images expire after ten minutes; image requests time
		// out after 5000 ms.
		Profile.CacheConfig.setImageExpire(10*60000);
		Profile.ImageConfig.setmImageTimeoutMs(5000);
		String User_Agent = getUserAgent();
		Logger.i(TAG, "getUserAgent :"+User_Agent);
		// 5 MB string cache, 50 MB image cache
		Profile.initProfile(TAG, User_Agent, context, "strCache", "imageCache",
				5242880, 52428800);
		Profile.setImageViewFadeIn(false);

		

	}
	
	/**
	 * Spaces in model and build ID become underscores and the serial is upper-cased, so model "A
	 * B", ID "X1" and serial "ab12" give "A_B/X1 AB12".
	 */
	private String getUserAgent(){
		StringBuffer userAgent = new StringBuffer();
		String deviceName = Build.MODEL;
		String deviceVersion = Build.ID;
		String deviceSn = Build.SERIAL;
		userAgent.append(deviceName.replace(" ", "_")).append("/").
		append(deviceVersion.replace(" ", "_")).append(" ").append(deviceSn.toUpperCase());
		return userAgent.toString();
	}

	/**
	 * 发起支付
	 * @param trade_no
	 *            商品订单号
	 * @param subject
	 *            商品名称
	 * @param total_fee
	 *            交易金额
	 * @param body
	 *            商品描述
	 * @param notify_url
	 *            支付状态异步通知
	 * @param third_app_id
	 *            商户ID
	 */
	public void pay(String trade_no , String subject, String total_fee, String body, String notify_url, String third_app_id) {
		// Each null, blank or whitespace-only argument appends its label and clears checked, so
		// all missing fields are reported in one toast; for example, a blank subject and body give
		// both labels followed by the suffix.
		StringBuffer param = new StringBuffer();
		boolean checked = true;
		if (null == trade_no || "".equals(trade_no.trim())) {
			param.append("商品订单号 ");
			checked = false;
		}

		if (null == subject || "".equals(subject.trim())) {
			param.append("商品名称 ");
			checked = false;
		}

		if (null == total_fee || "".equals(total_fee.trim())) {
			param.append("交易金额 ");
			checked = false;
		}
		if (null == body || "".equals(body.trim())) {
			param.append("商品描述 ");
			checked = false;
		}
		if (null == notify_url || "".equals(notify_url.trim())) {
			param.append("支付状态异步通知 ");
			checked = false;
		}
		if (null == third_app_id || "".equals(third_app_id.trim())) {
			param.append("商户ID ");
			checked = false;
		}

		if (!checked) {// 参数不全
			Toast.makeText(mContext, param + "不能为空", Toast.LENGTH_SHORT).show();
		} else {// 参数齐全
			// Order data goes into static Product fields, so a later pay call overwrites whatever
			// an earlier one stored.
			Product.out_trade_no = trade_no; // 商品订单号
			Product.subject = subject;// 商品名称
			Product.total_fee = total_fee;// 交易金额
			Product.body = body;// 商品描述
			Product.notify_url = notify_url;// 支付状态异步通知
			Product.third_app_id = third_app_id;// 商户ID
			
			// checkLoginStatus also refreshes userName, which the next line reads; a buyer who is
			// not logged in gets an empty buyer_id and the login screen instead.
			if(checkLoginStatus()){
				Product.buyer_id = userName; // 买家帐号ID
				Intent intent = new Intent(mContext, LenovoPayActivity.class);
				mContext.startActivity(intent);
			}else{
				Product.buyer_id = ""; // 买家帐号ID
				Intent intent = new Intent(mContext, QrcodeLoginActivity.class);
				mContext.startActivity(intent);
			}
		}
	}	
	//check login status
	private boolean checkLoginStatus(){
		int mLoginState = StvLIDTool.getLoginState(mContext);
		userName = StvLIDTool.getUserName(mContext);
		Log.i(TAG, "loginstate:" + mLoginState + ";;userName:"+userName);
		// Logged in means state 2 together with a non-empty name; state 2 with an empty name still
		// counts as logged out.
		if(mLoginState == 2 && !TextUtils.isEmpty(userName)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Only one callback is held at a time: registering replaces the previous one, and after
	 * unRegisterPayCallBack, getPayCallBack returns null.
	 */
	public void registerPayCallBack(PayCallBack callback){
		this.payCallBack = callback;
	}

	public void unRegisterPayCallBack(){
		payCallBack = null;
	}
	
	public PayCallBack getPayCallBack(){
		return payCallBack;
	}



	
	public interface PayCallBack{
		void onPaySuccess(String orderId);
		void onPayFail(int errorCode, String errorMessage);
	}

}
