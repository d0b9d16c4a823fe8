/*
 * Starts an in-app payment and, once the order is prepared, opens the payment screen. A caller
 * gets the single shared instance, then calls payTask, which requires AppPay to report
 * authorization done. payTask stores the order and listener and starts an AppPayTask with this
 * object as its loader. The task reports back through onLoadStart and onLoadCompleted; these
 * forward to the listener and, on success, launch AppPayActivity with the stored order fields and
 * the returned message as pay_url. Order fields and listener are held once per instance, so a new
 * payTask call replaces what an earlier task's callbacks read.
 */
package com.lanvezo.ott.pay.apppay;

import android.content.Context;
import android.content.Intent;

import com.lanvezo.ott.pay.apppay.core.AppPay;
import com.lanvezo.ott.pay.apppay.core.AppPayActivity;
import com.lanvezo.ott.pay.apppay.core.AppPayTask;
import com.lanvezo.ott.pay.apppay.core.PayTask;

public class BestvAppPayManager implements AppPayTask.PayTaskLoader {

    private static BestvAppPayManager INSTANCE = null;

    private Context mContext;

    private BestvAppPayListener mBestvAppPayListener;
    private PayTask mPayTask;

    private String mTradeNo;
    private String mAmount;
    private String mItem;
    private String mDescription;

    /**
     * Keeps only the application context, so the singleton does not hold an Activity; the SDK is
     * set up once, here.
     */
    private BestvAppPayManager(Context context) {
        mContext = context.getApplicationContext();

        initAppPay();
    }

    private void initAppPay() {
        AppPay.setupSDK(mContext);
    }

    /**
     * The context passed on the first call is the one kept; contexts passed later are ignored.
     */
    public static BestvAppPayManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BestvAppPayManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BestvAppPayManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Static, so authorization can be checked without creating the instance.
     */
    public static boolean isAuthoDone(Context context) {
        return AppPay.isAuthDone(context.getApplicationContext());
    }

    /**
     *
     * @param tradeNo 业务交易单号
     * @param amount 用户实际消费的金额
     * @param item 商品名称
     * @param description 商品描述
     * @param bestvAppPayListener 支付状态回调监听
     */
    public PayTask payTask(String tradeNo, String amount, String item, String description, BestvAppPayListener bestvAppPayListener) throws Exception {
        // Throws before any field changes, so an unauthorized call leaves the previous order and
        // listener in place.
        if (!AppPay.isAuthDone(mContext)) {
            throw new Exception("Not init before pay!");
        }

        mBestvAppPayListener = bestvAppPayListener;

        // Stored before the task starts because onLoadCompleted reads these fields to fill the
        // payment screen's extras.
        mTradeNo = tradeNo;
        mAmount = amount;
        mItem = item;
        mDescription = description;

        PayTask payTask = new AppPayTask(mContext, mTradeNo, mAmount, mItem, mDescription, this);
        payTask.start();

        mPayTask = payTask;

        return mPayTask;
    }

    public PayTask getPayTask() {
        return mPayTask;
    }

    @Override
    public void onLoadStart() {
        if (mBestvAppPayListener != null) {
            mBestvAppPayListener.onAppPayStart();
        }
    }

    @Override
    public void onLoadCompleted(String returnCode, String returnMessage) {
        // returnCode is compared with SUCCESS ignoring case; for any other code returnMessage is
        // passed to the listener as the error.
        if (SUCCESS.equalsIgnoreCase(returnCode)) {
            if (mBestvAppPayListener != null) {
                mBestvAppPayListener.onAppPayReady();
            }

            Intent intent = new Intent(mContext, AppPayActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("biz_trade_no", mTradeNo);
            intent.putExtra("consume_fee", mAmount);
            intent.putExtra("item_name", mItem);
            intent.putExtra("description", mDescription);
            // On success, returnMessage carries the payment URL rather than a message.
            intent.putExtra("pay_url", returnMessage);
            mContext.startActivity(intent);
        } else {
            if (mBestvAppPayListener != null) {
                mBestvAppPayListener.onAppPayError(returnMessage);
            }
        }
    }

    /**
     * Callbacks for the pay task state.
     */
    public interface BestvAppPayListener {

        /**
         * Pay task preparation started.
         */
        void onAppPayStart();

        /**
         * Pay task is ready and the pay page is being opened.
         */
        void onAppPayReady();

        /**
         * Pay task failed with the given message.
         */
        void onAppPayError(String errorMsg);
    }
}
