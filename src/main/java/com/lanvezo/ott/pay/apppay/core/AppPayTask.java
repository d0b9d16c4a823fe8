/*
 * Builds a short payment link on a background thread and reports the outcome to a loader callback
 * and a local broadcast. The constructor reads the host app's label, package and version once;
 * start() hands these and the order fields to a static AsyncTask that reaches its owner only
 * through a weak reference. In the background it checks the configured client code, callback URL
 * and sign URL, fetches a signature, builds the pay URL and exchanges it for a short link,
 * returning a two-element {status, data} array. The owner's onPreExecute and onPostExecute run on
 * the main thread around that work, and notifyStatus later sends the result broadcast.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanvezo.ott.pay.apppay.utils.CommonUtils;
import com.lanvezo.ott.pay.apppay.utils.HttpUtil;

import java.lang.ref.WeakReference;

public class AppPayTask implements PayTask {

    /**
     * Guards notifyStatus so that only its first call broadcasts and reports completion; nothing
     * resets it, so each order needs a new AppPayTask.
     */
    private boolean isNotifyed = false;
    
    private Context mContext;
    private final PayTaskLoader mPayTaskLoader;
    
    private String mTradeNo = null;
    private String mAmount = null;
    private String mItem = null;
    private String mDescription = null;
    
    private String mAppName = null;
    private String mPackageName = null;
    private String mVersionName = null;
    private String mVersionCode = null;
    
    /**
     * Callback pair for the caller: onLoadStart fires before the background work, and
     * onLoadCompleted receives SUCCESS with the short link or FAILED with a message.
     */
    public interface PayTaskLoader {
        public static final String SUCCESS = "SUCCESS";
        public static final String FAILED = "FAILED";
        public static final String SUCCESS_MESSAGE = "成功";
        
        void onLoadStart();

        void onLoadCompleted(String message, String data);
    }
    
    /**
     * App identity is looked up once here and reused for every request and report; a value whose
     * lookup fails stays null and is sent onward as such.
     */
    public AppPayTask(Context context, String tradeNo, String amount, String item, String description, PayTaskLoader payTaskLoader) {
        mContext = context;
        mPayTaskLoader = payTaskLoader;
        
        mTradeNo = tradeNo;
        mAmount = amount;
        mItem = item;
        mDescription = description;
        
        mAppName = CommonUtils.getAppName(mContext);
        mPackageName = CommonUtils.getPackageName(mContext);
        mVersionName = CommonUtils.getVersionName(mContext);
        mVersionCode = CommonUtils.getVersionCode(mContext);
    }
    
    public Context getContext() {
        return mContext;
    }
    
    /**
     * Each call creates and executes a new AsyncTask, so calling start twice issues two
     * independent requests; AsyncTask.execute must be called from the main thread.
     */
    @Override
    public void start() {
        AsyncPayTask asyncPayTask = new AsyncPayTask(this, mTradeNo, mAmount, mItem, mDescription, 
                mAppName, mPackageName, mVersionName, mVersionCode);
        asyncPayTask.execute();
    }

    /**
     * Reached on the main thread through AsyncPayTask.onPreExecute, before doInBackground begins.
     */
    private void onPreExecute() {
        if (mPayTaskLoader != null) {
            mPayTaskLoader.onLoadStart();
        }
    }

    /**
     * Every return path in doInBackground yields two elements, so the loader normally gets the
     * callback; reportOrderStart runs after both success and failure.
     */
    private void onPostExecute(String[] result) {
        if (mPayTaskLoader != null) {
            if (result != null && result.length >= 2) {
                mPayTaskLoader.onLoadCompleted(result[0], result[1]);
            }
        }
        AppPayReporter.reportOrderStart(mContext, mAppName, mPackageName, mVersionName, mVersionCode, 
                AppPay.getAccountId(getContext()), AppPay.getUserGroup(getContext()));
    }

    /**
     * Static, so it holds no implicit reference to AppPayTask; if the owner is collected while the
     * request is running, the pre and post callbacks are skipped.
     */
    private static class AsyncPayTask extends AsyncTask<Void, Void, String[]> {
        
        private WeakReference<AppPayTask> mAppPayTaskRef;
        
        private String tradeNo;
        private String amount;
        private String itemName;
        private String description;
        
        private String appName;
        private String packageName;
        private String versionName;
        private String versionCode;
        
        public AsyncPayTask(AppPayTask appPayTask, String tradeNo, String amount, String itemName, String description, 
                String appName, String packageName, String versionName, String versionCode) {
            mAppPayTaskRef = new WeakReference<AppPayTask>(appPayTask);
            
            this.tradeNo = tradeNo;
            this.amount = amount;
            this.itemName = itemName;
            this.description = description;
            
            this.appName = appName;
            this.packageName = packageName;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }
        
        /**
         * Each check returns {FAILED, message} early. HttpUtil.httpGet yields null once its
         * attempts fail, and getJsonValue yields null for null input or a retCode other than 200,
         * so network and server failures both end at the isEmpty checks.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            Context context = mAppPayTaskRef.get().getContext();
            
            if (TextUtils.isEmpty(AppPay.getClientCode(context))) {
                return new String[]{PayTaskLoader.FAILED, "接入方client_code未正确配置"};
            }
            
            if (TextUtils.isEmpty(AppPay.getCallbackUrl(context))) {
                return new String[]{PayTaskLoader.FAILED, "接入方callback_url未正确配置"};
            }
            
            // The item_name field carries the host app's label, while the caller's item name
            // travels inside the description via getDescription. The same query string goes to the
            // sign service and then prefixes the pay URL.
            String signParams = CommonUtils.buildSignParams(tradeNo, amount, AppPay.ITEM_NAME_TITLE_VALUE, CommonUtils.getAppName(context), 
                    AppPay.DESCRIPTION_TITLE_VALUE, getDescription(), AppPay.getAccountId(context), AppPay.getAccountType(), AppPay.getCallbackUrl(context), 
                    AppPay.API_SERVICE_CODE_VALUE, AppPay.getClientCode(context));
            AppPay.log("signParams=" + signParams);
            
            if (TextUtils.isEmpty(AppPay.getSignUrl(context))) {
                return new String[]{PayTaskLoader.FAILED, "接入方sign_url未正确配置"};
            }
            
            String signUrl = CommonUtils.buildSignUrl(AppPay.getSignUrl(context), signParams);
            AppPay.log("signUrl=" + signUrl);
            
            String signResp = HttpUtil.httpGet(signUrl);
            AppPay.log("signResp=" + signResp);
            
            // The sign service's JSON reply must carry retCode 200 and a sign field.
            String signStr = CommonUtils.getJsonValue(signResp, "sign");
            AppPay.log("signStr=" + signStr);
            if (TextUtils.isEmpty(signStr)) {
                return new String[]{PayTaskLoader.FAILED, "调用接入方sign_url生成签名失败"};
            }
            
            String payUrl = CommonUtils.buildPayUrl(AppPay.getPayGatewayUrl(context), signParams, 
                    signStr, AppPay.getUserGroup(context), appName, packageName, versionName, versionCode);
            AppPay.log("payUrl=" + payUrl);
            if (TextUtils.isEmpty(payUrl)) {
                return new String[]{PayTaskLoader.FAILED, "组装支付请求链接失败"};
            }
            
            // The full pay URL is put into the short-link request URL-encoded.
            String shortUrl = CommonUtils.buildShortUrl(AppPay.getShortServiceUrl(context), payUrl);
            String shortResp = HttpUtil.httpGet(shortUrl);
            AppPay.log("shortResp=" + shortResp);
            
            // shortUrl is reused to hold the surl value from the reply; on success this is the
            // data passed to the loader.
            shortUrl = CommonUtils.getJsonValue(shortResp, "surl");
            AppPay.log("shortUrl=" + shortUrl);
            if (TextUtils.isEmpty(shortUrl)) {
                return new String[]{PayTaskLoader.FAILED, "请求SDK平台短链服务失败"};
            }
            return new String[]{PayTaskLoader.SUCCESS, shortUrl};
        }
        
        /**
         * Example: itemName "Gold" with description "x3" gives "Gold*x3"; a null or empty
         * description gives just "Gold".
         */
        private String getDescription() {
            return TextUtils.isEmpty(description) ? itemName : itemName + "*" + description;
        }

        /**
         * Forwards to the owner only while it is still reachable.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mAppPayTaskRef != null) {
                AppPayTask task = mAppPayTaskRef.get();
                if (task != null) {
                    task.onPreExecute();
                }
            }
        }

        /**
         * Runs on the main thread after doInBackground and forwards the result only if the owner
         * has not been collected.
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (mAppPayTaskRef != null) {
                AppPayTask task = mAppPayTaskRef.get();
                if (task != null) {
                    task.onPostExecute(result);
                }
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process for
     * APP_PAY_NOTIFY_ACTION. The extras carry the given return code and trade number, and
     * gatewayCode goes only into the completion report.
     */
    @Override
    public void notifyStatus(String returnCode, String tradeNo, String gatewayCode) {
        if (!isNotifyed) {
            isNotifyed = true;
            Intent intent = new Intent(AppPay.APP_PAY_NOTIFY_ACTION);
            intent.putExtra("return_code", returnCode);
            intent.putExtra("biz_trade_no", tradeNo);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            AppPayReporter.reportOrderComplete(mContext, mAppName, mPackageName, mVersionName, mVersionCode, 
                    AppPay.getAccountId(getContext()), AppPay.getUserGroup(getContext()), mAmount, mItem, mDescription, 
                    returnCode, gatewayCode);
        }
    }
    
}
