/*
 * Shows two QR-code web pages, in views tagged "weixin" and "ali", for paying for the product held
 * in Product's static fields, and reports the result to the callback held by LenovoPayment.
 * onCreate registers with LepayManager and requests a QR page with qr_pay_mode "16". When a result
 * carries only qrCodeUrlWebchat, showData loads it and requests again with mode "4"; a result with
 * qrCodeUrlAli loads that URL and stops. The WebViewClient watches for the sync return URL
 * carrying is_success=T, then records the payment way, rearranges the layout and posts a delayed
 * success message. mHandler delivers that message or a failure to the callback and finishes; the
 * back key reports at once instead.
 */
package com.lenovo.stv.payment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.datamanager.LepayManager;
import com.lenovo.stv.payment.lepay.LePayConfig;
import com.lenovo.stv.payment.lepay.LePayUrl;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.lenovo.stv.payment.models.LepayData;
import com.lenovo.stv.payment.models.Product;
import com.lenovo.stv.payment.utils.UrlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as LepayManager's result listener, so request results arrive in showData, noData or
 * failed.
 */
public class LenovoPayActivity extends Activity implements LepayManager.DataResultInterface {
    private static final String TAG = LenovoPayActivity.class.getSimpleName();
    private LepayManager dataManager;
    private WebView mWeixinQrcode;
    private WebView mAliQrcode;
    private ProgressBar mWeixinProgress;
    private ProgressBar mAliProgress;
    private View mAliParent;
    private View mWeixinParent;
    private static final int MSG_PAY_SUCESS = 1;
    private static final int MSG_PAY_FAIL = 2;
    /**
     * Milliseconds between seeing the success URL and reporting it, so the rearranged layout stays
     * visible for 2 seconds before finish().
     */
    private static final int DELAY_TIME = 2000;
    /**
     * Set only by the success URL check; onBackPressed reads it to choose between onPaySuccess and
     * onPayFail.
     */
    private boolean isPaySuccess = false;
    /**
     * Payment way ("weixin" or "ali") reported to the callback after a successful payment.
     * */
    private String paymentWay = "";
    private LenovoPayment.PayCallBack payCallBack;
    /**
     * Created as a field, so it is tied to the thread that builds the activity. Each message
     * reports once and then finishes; failures use code 2, which separates them from the back-key
     * code 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = "";
            if (msg.obj != null) {
                message = (String) msg.obj;
            }
            // The callback is read again from the singleton when the message runs, not when it was
            // posted.
            payCallBack = LenovoPayment.getInstance().getPayCallBack();
            switch (msg.what) {
                case MSG_PAY_FAIL:
                    if (payCallBack != null) {
                        payCallBack.onPayFail(2, message);
                    }
                    finish();
                    break;
                case MSG_PAY_SUCESS:
                    if (payCallBack != null) {
                        payCallBack.onPaySuccess(message);
                    }
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_pay);

        dataManager = LepayManager.getInstance();
        // Must run before createPayQrcode, which uses dataManager and whose result reaches this
        // activity only through the listener set here.
        dataManager.setDataResultListener(this);
        mWeixinQrcode = (WebView) this.findViewById(R.id.weixin_qrcode);
        mAliQrcode = (WebView) this.findViewById(R.id.ali_qrcode);

        mWeixinProgress = (ProgressBar) this.findViewById(R.id.weixin_progress);
        mAliProgress = (ProgressBar) this.findViewById(R.id.ali_progress);
        mWeixinParent = findViewById(R.id.weixin_qrcode_container_parent);
        mAliParent = findViewById(R.id.ali_qrcode_container_parent);
        setWebView(mWeixinQrcode);
        setWebView(mAliQrcode);

        // Each spinner stays visible until onPageFinished fires for the view with the matching
        // tag.
        mAliProgress.setVisibility(View.VISIBLE);
        mWeixinProgress.setVisibility(View.VISIBLE);
        String qr_pay_mode = "16";
        String width = "1000";
        createPayQrcode(qr_pay_mode, width);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    /**
     * qrCodeUrlAli is checked first, so data carrying both URLs loads only the "ali" page and
     * starts no second request.
     */
    @Override
    public void showData(Object data) {
        LepayData mLepayData = (LepayData) data;
        if (mLepayData.qrCodeUrlAli != null) {
            Log.i(TAG, "mLepayData.qrCodeUrlAli :" + mLepayData.qrCodeUrlAli);
            mAliQrcode.loadUrl(mLepayData.qrCodeUrlAli);
            mAliQrcode.setWebViewClient(new WebViewClient());
        } else if (mLepayData.qrCodeUrlWebchat != null) {
            Log.i(TAG, "mLepayData.qrCodeUrlWebchat :" + mLepayData.qrCodeUrlWebchat);
            mWeixinQrcode.loadUrl(mLepayData.qrCodeUrlWebchat);
            mWeixinQrcode.setWebViewClient(new WebViewClient());
            // The mode "4" result comes back through showData as well; if it carries qrCodeUrlAli,
            // that fills the second view.
            String qr_pay_mode = "4";
            String width = "1000";
            createPayQrcode(qr_pay_mode, width);
        }
    }

    @Override
    public void noData() {
    }

    /**
     * failReason travels as msg.obj and becomes the message for onPayFail(2, ...), after which the
     * activity finishes.
     */
    @Override
    public void failed(String failReason, int responseCode, String responseMessage) {
        mHandler.obtainMessage(MSG_PAY_FAIL, failReason).sendToTarget();
    }

    /**
     * The sync URL is sent as return_url and is also the prefix the WebViewClient watches; the
     * async URL heads notify_url.
     */
    private static final String payResultSyncUrl = "https://api.tvpay.example/stv-payment/notify/sync";
    private static final String payReusultAsyncUrl = "https://api.tvpay.example/stv-payment/notify/async/";

    /**
     * Builds the payment parameters from LePayConfig and Product, turns them into a URL with
     * LePayUrl.buildRequestUrl, passes it through convertUrl and starts the request; the answer
     * arrives in showData or failed.
     */
    private void createPayQrcode(String pay_mode, String width) {
        // notify_url
        String notifyUrlHead = UrlUtil.convertUrl(getApplicationContext(), payReusultAsyncUrl);
        String returnUrl = UrlUtil.convertUrl(getApplicationContext(), payResultSyncUrl);
        String out_trade_no = Product.out_trade_no;
        String subject = Product.subject;
        String total_fee = Product.total_fee;
        String body = Product.body;
        String buyer_id = Product.buyer_id;
        String qr_pay_mode = pay_mode;
        String third_app_url = Product.notify_url;
        // The third-party notify URL is encoded with encodeForPathVariable because it becomes one
        // path segment of notify_url below.
        String encode_third_notify_url = UrlUtil.encodeForPathVariable(third_app_url);
        Log.i(TAG, "encode_third_notify_url :" + encode_third_notify_url);
        Map<String, String> sParaTemp = new HashMap<String, String>();
        sParaTemp.put("partner", LePayConfig.partner);
        sParaTemp.put("_input_charset", LePayConfig._input_charset);
        sParaTemp.put("service", LePayConfig.service);
        sParaTemp.put("qr_pay_mode", qr_pay_mode);
        sParaTemp.put("qrcode_width", width);
        // For example, head ".../async/", app id "A1", encoded URL "E" and buyer "B9" give
        // ".../async/A1/E/B9".
        sParaTemp.put("notify_url", notifyUrlHead + Product.third_app_id + "/" + encode_third_notify_url + "/"
                + buyer_id);
        sParaTemp.put("return_url", returnUrl);
        sParaTemp.put("buyer_id", buyer_id);
        sParaTemp.put("out_trade_no", out_trade_no);
        sParaTemp.put("subject", subject);
        sParaTemp.put("total_fee", total_fee);
        sParaTemp.put("body", body);
        String url = LePayUrl.buildRequestUrl(sParaTemp);
        url = UrlUtil.convertUrl(getApplicationContext(), url);
        Log.i(TAG, "pay qrcode url is:" + url);
        dataManager.executeData(url);
    }

    private void cancelRequest() {
        if (dataManager != null) {
            dataManager.cancelRequest();
        }
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading view is:" + view.getTag() + ", the url:" + url);
            // Converted the same way as return_url in createPayQrcode, so the prefix test compares
            // like with like.
            String payResultSyncUrl = UrlUtil.convertUrl(getApplicationContext(),
                    "https://api.tvpay.example/stv-payment/notify/sync");
            if (url != null && url.startsWith(payResultSyncUrl)) {
                // Only is_success=T counts; any other sync URL, or any other URL, just loads
                // normally.
                if (url.contains("is_success=T")) {
                    Message msg = Message.obtain();
                    msg.what = MSG_PAY_SUCESS;
                    isPaySuccess = true;
                    // The view's tag chooses paymentWay. For "weixin", the "ali" block is hidden
                    // and the "weixin" block is centred; for "ali", the "weixin" block is hidden
                    // and the "ali" block gets a 400px right margin.
                    if (view.getTag() != null && view.getTag().equals("weixin")) {
                        paymentWay = "weixin";
                        mAliParent.setVisibility(View.INVISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWeixinParent
                                .getLayoutParams();
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mWeixinParent.setLayoutParams(layoutParams);
                    } else if (view.getTag() != null && view.getTag().equals("ali")) {
                        paymentWay = "ali";
                        mWeixinParent.setVisibility(View.INVISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAliParent
                                .getLayoutParams();
                        layoutParams.rightMargin = 400;
                        mAliParent.setLayoutParams(layoutParams);
                    }
                    // Stays "" when the tag is neither "weixin" nor "ali", and "" is then what
                    // onPaySuccess receives.
                    msg.obj = paymentWay;
                    mHandler.sendMessageDelayed(msg, DELAY_TIME);
                }
            }
            // Returning false lets the WebView load every URL itself, including the success URL.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "view tag:" + view.getTag() + "onPageFinished");
            if (view.getTag() != null && view.getTag().equals("weixin")) {
                mWeixinProgress.setVisibility(View.INVISIBLE);
            } else if (view.getTag() != null && view.getTag().equals("ali")) {
                mAliProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Applies the same settings to both QR views: JavaScript, DOM storage, the app cache, zoom and
     * a wide viewport, so the page fits the view.
     */
    private void setWebView(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops a delayed success or failure message, so nothing reaches the callback after
            // the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * super finishes the activity before the result is reported. Removing the pending message
     * keeps the callback from firing twice; a payment already seen is reported as success at once,
     * and otherwise onPayFail gets code 1.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        payCallBack = LenovoPayment.getInstance().getPayCallBack();
        String msg = "";
        if (!isPaySuccess) {
            msg = "It hasn't been paid yet.";
            mHandler.removeMessages(MSG_PAY_FAIL);
            if (payCallBack != null) {
                payCallBack.onPayFail(1, msg);
            }
        } else {
            mHandler.removeMessages(MSG_PAY_SUCESS);
            if (payCallBack != null) {
                payCallBack.onPaySuccess(paymentWay);
            }
        }
    }
}
