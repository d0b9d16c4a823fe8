/*
 * Shows an order screen with the host app's name, the item and description, the amount converted
 * from fen to yuan, and a QR code drawn from the pay URL. It then waits on a local broadcast for
 * the trade result. Order fields come from the saved instance state if there is one, otherwise
 * from the launch intent. Every view, layout, string, drawable and color is resolved by name
 * through reflection on the R class of mPackageName, which AppPay can override. Before success,
 * Back asks whether to abandon the order, and confirming reports a failure to the PayTask. After
 * success, Back, Enter or D-pad center closes the screen.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvezo.ott.pay.apppay.BestvAppPayManager;
import com.lanvezo.ott.pay.apppay.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

/**
 * 支付界面页
 */
public class AppPayActivity extends Activity {
	private String mTradeNo; // 订单号
	private String mAmount; // 支付金额(单位为：分)
	private String mItem; // 项目名称(价格名称)
	private String mDesc; // 描述
	private String mPayUrl; // 支付链接地址
	/**
	 * Created in onCreate and stays registered with LocalBroadcastManager until onDestroy.
	 */
	private TradeReceiver mTradeReceiver = null;
	/**
	 * QR bitmap owned by this activity; onDestroy recycles it once, only if it was created.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Package whose R class every getXxxId lookup reads, so it must be set before the first such
	 * call.
	 */
	private String mPackageName = null; // 包名
	/**
	 * Set only by checkTradeStatus; decides how Back and confirm keys behave.
	 */
	private boolean isSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved first because getLayoutId below already depends on it.
		this.mPackageName = this.getPackageName();
		String overridePkgName = AppPay.getOverridePkgName();
		if(!TextUtils.isEmpty(overridePkgName)){
			this.mPackageName = overridePkgName;
		}

		// The receiver is registered before the views exist, so results are caught for the
		// activity's whole life.
		mTradeReceiver = new TradeReceiver(this);
		registerTradeReceiver(); // 在入口处注册接收交易广播
		// 隐藏掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId(ResourceID.SDK_LAYOUT_ID));
		// Restored state wins over the intent, so a recreated activity keeps the same order; both
		// use the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			mTradeNo = savedInstanceState.getString("biz_trade_no");
			mAmount = savedInstanceState.getString("consume_fee");
			mItem = savedInstanceState.getString("item_name");
			mDesc = savedInstanceState.getString("description");
			mPayUrl = savedInstanceState.getString("pay_url");
		} else {
			Intent data = getIntent();
			mTradeNo = data.getStringExtra("biz_trade_no");
			mAmount = data.getStringExtra("consume_fee");
			mItem = data.getStringExtra("item_name");
			mDesc = data.getStringExtra("description");
			mPayUrl = data.getStringExtra("pay_url");
		}

		initPayView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putString("biz_trade_no", mTradeNo);
		outState.putString("consume_fee", mAmount);
		outState.putString("item_name", mItem);
		outState.putString("description", mDesc);
		outState.putString("pay_url", mPayUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first means no late broadcast reaches a destroyed activity.
		unregisterTradeReceiver();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	/**
	 * 注册广播接收
	 */
	private void registerTradeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppPay.APP_PAY_NOTIFY_ACTION);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(mTradeReceiver, filter); // 注册广播接收
	}

	/**
	 * 反注册广播接收
	 */
	private void unregisterTradeReceiver() {
		if (mTradeReceiver != null) {
			// Any unregister failure is only printed, so onDestroy still goes on to recycle the
			// bitmap.
			try {
				LocalBroadcastManager.getInstance(getApplicationContext())
						.unregisterReceiver(mTradeReceiver); // 解除交易广播接收
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 检测交易结果
	 * @param returnCode
	 * @param tradeNo
	 */
	public void checkTradeStatus(String returnCode, String tradeNo) {
		// Only a success code for this screen's own trade number (compared ignoring case) switches
		// the view. Other codes or trade numbers leave the screen as it is. TradeReceiver
		// guarantees tradeNo is non-null.
		if (AppPay.RETURN_SUCCESS.equalsIgnoreCase(returnCode) && tradeNo.equalsIgnoreCase(mTradeNo)) {
			isSuccess = true;
			showSuccessView();
		}
	}

	/** 
	 * 初始化支付界面
	 */
	private void initPayView() {
		// Fills the pending-payment text views, then draws the QR code only when a pay URL is
		// present. If createQRCodeBitmap returns null, the image view keeps its layout default.
		TextView nameView = (TextView) this.findViewById(getResId(ResourceID.SKD_APPPAY_NAME_ID));
		TextView descView = (TextView) this
				.findViewById(getResId(ResourceID.SKD_APPPAY_DESCRIPTION_ID));
		TextView amountView = (TextView) this
				.findViewById(getResId(ResourceID.SKD_APPPAY_AMOUNT_ID));
		showPayInfo(nameView, descView, amountView);
		if(!TextUtils.isEmpty(mPayUrl)){
			mBitmap = CommonUtils.createQRCodeBitmap(mPayUrl, 360);
			if (mBitmap != null) {
				ImageView imageView = (ImageView) this
						.findViewById(getResId(ResourceID.SKD_APPPAY_SCAN_IMAGE_ID));
				imageView.setImageBitmap(mBitmap);
			}
		}
	}
	
	/**
	 * 显示成功支付界面
	 */
	private void showSuccessView() {
		// Hides the pending-payment panels and shows the result panels. It then fills the success
		// panel's own text views with the same order data.
		this.findViewById(getResId(ResourceID.SKD_APPPAY_MESSAGE_LAYOUT_ID)).setVisibility(View.GONE);
		this.findViewById(getResId(ResourceID.SKD_APPPAY_RIGHT_LAYOUT_ID)).setVisibility(View.GONE);
		this.findViewById(getResId(ResourceID.SKD_APPPAY_BUYINFO_LAYOUT_ID)).setVisibility(View.GONE);
		this.findViewById(getResId(ResourceID.SKD_APPPAY_RESULT_LAYOUT_ID)).setVisibility(View.VISIBLE);
		this.findViewById(getResId(ResourceID.SKD_APPPAY_SUCCESS_LAYOUT_ID)).setVisibility(View.VISIBLE);
		
		TextView nameView = (TextView) this.findViewById(getResId(ResourceID.SKD_APPPAY_NAME_VALUE_ID));
		TextView descView = (TextView) this
				.findViewById(getResId(ResourceID.SKD_APPPAY_BUY_CONTENT_VALUE_ID));
		TextView amountView = (TextView) this
				.findViewById(getResId(ResourceID.SKD_APPPAY_BUY_PRICE_VALUE_ID));
		
		showPayInfo(nameView, descView, amountView);
		updateStepView();
	}

	/** 更新支付信息 **/
	private void showPayInfo(TextView nameView, TextView descView, TextView amountView) {
		
		// The name shown is the host application's name from CommonUtils, not the item name.
		nameView.setText(CommonUtils.getAppName(this.getApplicationContext()));
		if (TextUtils.isEmpty(mDesc)) {
			descView.setText(mItem);
		} else {
			// For example, item "VIP" and description "30 days" give "VIP*30 days".
			descView.setText(mItem + "*" + mDesc);
		}
		// For example, mAmount "1250" is shown as "￥12.50元".
		amountView.setText("￥" + getShowAmount(mAmount) + "元");
	}

	/**更新支付步骤图**/
	private void updateStepView(){
		ImageView stepOneImage = (ImageView) this.findViewById(getResId(ResourceID.SKD_APPPAY_STEP_ONE_ID));
		ImageView stepTwoImage = (ImageView) this.findViewById(getResId(ResourceID.SKD_APPPAY_STEP_TWO_ID));
		TextView stepOneText = (TextView) this.findViewById(getResId(ResourceID.SKD_APPPAY_SCANE_TEXT_ID));
		TextView stepTwoText = (TextView) this.findViewById(getResId(ResourceID.SKD_APPPAY_SUCCESS_TEXT_ID));
		
		// Marks step one as done (off image, faded color) and step two as current (on image,
		// strong color).
		stepOneImage.setImageResource(getDrawableId(ResourceID.SKD_APPPAY_ONE_OFF_ID));
		stepTwoImage.setImageResource(getDrawableId(ResourceID.SKD_APPPAY_TWO_ON_ID));
		
		stepOneText.setTextColor(this.getResources().getColor(getColorId(ResourceID.SKD_APPPAY_F1P20_VALUE_ID)));
		stepTwoText.setTextColor(this.getResources().getColor(getColorId(ResourceID.SKD_APPPAY_F1P80_ID)));
	}
	
	@SuppressWarnings({ "deprecation" })
	@Override
	public boolean dispatchKeyEvent(KeyEvent key) {
		// Only ACTION_DOWN is handled here; key-up events and other keys go to the default
		// dispatch.
		if (key.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == key.getKeyCode()) {
				if(!isSuccess){ //交易未成功时弹出确认框，成功则直接关闭界面
					showInterruptPayDialog();
				}else{
					this.finish();
				}
				
				// Back is always consumed, so the activity never closes through the default Back
				// handling.
				return true;
			}

			if (KeyEvent.KEYCODE_DPAD_CENTER == key.getKeyCode()
					|| KeyEvent.KEYCODE_ENTER == key.getKeyCode()) {
				// Before success, Enter and center fall through to super so the focused view still
				// receives them.
				if(isSuccess){ //如果交易成功，确定按钮，关闭界面
					this.finish();
					return true;
				}
			}

		}

		return super.dispatchKeyEvent(key);
	}

	/** 显示中断提示框 **/
	private void showInterruptPayDialog() {
		// Both buttons share one listener, and only the positive button abandons the payment.
		// Cancel or dismiss leaves the screen open.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getStringId(ResourceID.SDK_STRING_EXIT_PAY_TITLE_ID));
		dialog.setMessage(getStringId(ResourceID.SDK_STRING_EXIT_PAY_MESSAGE_ID));
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (DialogInterface.BUTTON_POSITIVE == which) {
					doInterruptPayWork();
				}
			}
		};
		dialog.setPositiveButton(getStringId(ResourceID.SDK_STRING_EXIT_PAY_CONFIRM_ID), dialogClickListener);
		dialog.setNegativeButton(getStringId(ResourceID.SDK_STRING_EXIT_PAY_CANCEL_ID),dialogClickListener);
		dialog.setCancelable(true);
		dialog.create();
		dialog.show();
	}
	
	/** 执行中断支付工作 **/
	private void doInterruptPayWork(){
		// Reports RETURN_FAILED with RETURN_UNKNOW to the current PayTask if one exists, then
		// closes the screen regardless.
		PayTask payTask = BestvAppPayManager.getInstance(this.getApplicationContext()).getPayTask();
		if (payTask != null) {
			payTask.notifyStatus(AppPay.RETURN_FAILED, mTradeNo, AppPay.RETURN_UNKNOW); // 失败
		}
		this.finish();
	}


	// ---------------------------------------------------------------------
	// 获取资源ID

	public int getDrawableId(String sid) {
		return getResourceId(this.mPackageName, ResourceID.SDK_TYPE_DRAWABLE,
				sid);
	}
	
	/**
	 * Each getXxxId wrapper passes mPackageName and one resource type to getResourceId, so each
	 * returns -1 when the lookup fails.
	 */
	public int getLayoutId(String sid) {
		return getResourceId(this.mPackageName, ResourceID.SDK_TYPE_LAYOUT,
				sid);
	}
	
	public int getResId(String sid) {
		return getResourceId(this.mPackageName, ResourceID.SDK_TYPE_ID, sid);
	}
	
	public int getDimenId(String sid) {
		return getResourceId(this.mPackageName, ResourceID.SDK_LAYOUT_DIMEN, sid);
	}
	
	public int getStringId(String sid){
		return getResourceId(this.mPackageName, ResourceID.SDK_TYPE_STRING, sid);
	}
	
	public int getColorId(String sid){
		return getResourceId(this.mPackageName, ResourceID.SDK_TYPE_COLOR, sid);
	}

    private static String getShowAmount(String money) {
        // Expects a decimal integer string of fen. For example, "1250" becomes 12.5 and formats as
        // "12.50", and "5" gives "0.05".
        int intMoney = Integer.valueOf(money).intValue();
        double amount = intMoney / 100.0;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(amount);
    }

	/**
	 * 资源类型与资源名称
	 */
	private static final class ResourceID {
		/**
		 * Type strings match the inner class names of R. Resource names use the "R.<type>.<name>"
		 * form, and only the last segment is looked up.
		 */
		static final String SDK_TYPE_LAYOUT = "layout";
		static final String SDK_LAYOUT_DIMEN = "dimen";
		static final String SDK_TYPE_ID = "id";
		static final String SDK_TYPE_DRAWABLE = "drawable";
		static final String SDK_TYPE_STRING = "string";
		static final String SDK_TYPE_COLOR = "color";

		static final String SDK_LAYOUT_ID = "R.layout.bestv_apppay_sdk_layout";

		// 字符串的ID
		static final String SDK_STRING_EXIT_PAY_TITLE_ID = "R.string.bestv_apppay_sdk_exit_pay_title";
		static final String SDK_STRING_EXIT_PAY_MESSAGE_ID = "R.string.bestv_apppay_sdk_exit_pay_message";
		static final String SDK_STRING_EXIT_PAY_CONFIRM_ID = "R.string.bestv_apppay_sdk_exit_pay_confirm";
		static final String SDK_STRING_EXIT_PAY_CANCEL_ID = "R.string.bestv_apppay_sdk_exit_pay_cancel";

		static final String SKD_APPPAY_NAME_ID = "R.id.apppay_name";
		static final String SKD_APPPAY_DESCRIPTION_ID = "R.id.apppay_description";
		static final String SKD_APPPAY_AMOUNT_ID = "R.id.apppay_amount";
		static final String SKD_APPPAY_SCAN_IMAGE_ID = "R.id.scan_image";
		static final String SKD_APPPAY_MESSAGE_LAYOUT_ID = "R.id.message_layout";
		static final String SKD_APPPAY_RIGHT_LAYOUT_ID = "R.id.right_layout";
		static final String SKD_APPPAY_BUYINFO_LAYOUT_ID = "R.id.buyinfo_layout";
		static final String SKD_APPPAY_RESULT_LAYOUT_ID = "R.id.result_layout";
		static final String SKD_APPPAY_SUCCESS_LAYOUT_ID = "R.id.success_layout";
		static final String SKD_APPPAY_NAME_VALUE_ID = "R.id.app_name_value";
		static final String SKD_APPPAY_BUY_CONTENT_VALUE_ID = "R.id.buy_content_value";
		static final String SKD_APPPAY_BUY_PRICE_VALUE_ID = "R.id.buy_price_value";
		static final String SKD_APPPAY_STEP_ONE_ID = "R.id.step_one";
		static final String SKD_APPPAY_STEP_TWO_ID = "R.id.step_two";
		static final String SKD_APPPAY_SCANE_TEXT_ID = "R.id.scan_text";
		static final String SKD_APPPAY_SUCCESS_TEXT_ID = "R.id.success_text";
		
		static final String SKD_APPPAY_ONE_OFF_ID = "R.drawable.bestv_apppay_sdk_one_off";
		static final String SKD_APPPAY_TWO_ON_ID = "R.drawable.bestv_apppay_sdk_two_on";
		
		static final String SKD_APPPAY_F1P20_VALUE_ID = "R.color.bestv_apppay_sdk_f1p20";
		static final String SKD_APPPAY_F1P80_ID = "R.color.bestv_apppay_sdk_f1p80";
		
	}

	public static int getResourceId(String packageName, String resType,
			String resName) {
		// For example, ("com.x", "id", "R.id.scan_image") reads field scan_image of class
		// com.x.R$id. Names without an "R." prefix are used as given.
		int result = -1;
		String pkg = packageName + ".R";

		// A null type or name returns -1 before any reflection.
		if (resType == null || resName == null)
			return -1;

		String str = resName;
		if (str.startsWith("R.")) {
			try {
				// Keeps only the text after the last dot and removes spaces from it.
				int i = str.lastIndexOf(".");
				if (i != -1) {
					str = str.substring(i + 1);
					str = str.replace(" ", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// 通过反射读取 R 类中对应的资源ID
			Class<?> resClass = Class.forName(pkg + "$" + resType);
			Field field = resClass.getField(str);
			Object value = field.get(resClass.newInstance());
			result = Integer.parseInt(value.toString());
		} catch (Exception e) {
			// A missing class or field is printed and the initial -1 is returned.
			e.printStackTrace();
		}
		return result;
	}
	
	// ----------------------------------------------------------------------
	/**
	 * 交易订单接收广播
	 */
	private static class TradeReceiver extends BroadcastReceiver {
		/**
		 * A weak reference, so a receiver that is still registered does not keep a destroyed
		 * activity in memory.
		 */
		private WeakReference<AppPayActivity> mActivityRef;

		public TradeReceiver(AppPayActivity ac) {
			mActivityRef = new WeakReference<AppPayActivity>(ac);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String returnCode = intent.getStringExtra("return_code"); // 交易结果
			String tradeNo = intent.getStringExtra("biz_trade_no"); // 订单号

			// Broadcasts without a trade number are ignored, as are those arriving after the
			// activity is collected or has started finishing.
			if (tradeNo != null && mActivityRef != null) {
				AppPayActivity ac = mActivityRef.get();
				if (ac != null && !ac.isFinishing()) {
					ac.checkTradeStatus(returnCode, tradeNo);
				}
			}
		}

	}

}
