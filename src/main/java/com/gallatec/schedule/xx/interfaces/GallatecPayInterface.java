/*
 * Bridges page JavaScript to the payment classes in the lib package, one method per provider, each
 * forwarding its arguments unchanged. Most calls also pass resultHandler, which turns the status
 * codes those classes send back into toasts. DangBeiPay, HisensePay and BestPay pass no handler.
 * HuanPay instead starts HuanPayActivity for a result, so its outcome reaches the activity's
 * onActivityResult.
 */
package com.gallatec.schedule.xx.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.gallatec.schedule.xx.lib.AliPay;
import com.gallatec.schedule.xx.lib.BestPay;
import com.gallatec.schedule.xx.lib.DangBeiPay;
import com.gallatec.schedule.xx.lib.ObrilorPay;
import com.gallatec.schedule.xx.lib.HisensePay;
import com.gallatec.schedule.xx.lib.HuanPayActivity;
import com.gallatec.schedule.xx.lib.LeTvPay;
import com.gallatec.schedule.xx.lib.SkyWorthPay;
import com.gallatec.schedule.xx.lib.SofaPay;
import com.gallatec.schedule.xx.lib.XiaoMiPay;
import com.gallatec.schedule.xx.view.CustomToast;

public class GallatecPayInterface {

    /**
     * The Activity passed into each provider call; it is also the context for the status toasts.
     */
    public Activity mContext;

    /**
     * The handler binds to the Looper of the thread that constructs this object, so construction
     * must happen on a thread with a Looper, normally the main thread; toasts then show there even
     * when a bridge call starts on a background thread.
     */
    public Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each of the four what codes shows its own status toast; any other code shows nothing
            // but is still reported as handled by returning true.
            switch (message.what) {
                case 1392632:
                    CustomToast.showToast(mContext,"正在支付",3000);
                    break;
                case 1392629:
                    CustomToast.showToast(mContext,"支付成功",3000);
                    break;
                case 1392630:
                    CustomToast.showToast(mContext,"支付失败",3000);
                    break;
                case 1392631:
                    CustomToast.showToast(mContext,"取消支付",3000);
                    break;
            }
            return true;
        }
    });



    public GallatecPayInterface(Activity c) {
        mContext = c;
    }

    @JavascriptInterface
    public void SkyWorthPay(String user_name, String pay_code, String goods_count) {
        SkyWorthPay.pay(mContext, user_name, pay_code, goods_count, resultHandler);
    }

    @JavascriptInterface
    public void DangBeiPay(String topic_id,String title, String url, String desc, String user_name, String goods_name, String goods_count) {
        DangBeiPay.payByDangBei(mContext, topic_id, title,  url, desc, user_name, goods_name, goods_count);
    }

    @JavascriptInterface
    public void SofaPay(String tradeNum, String name, int quantity, String price, String extras) {
        // This call receives no Activity, only the order fields and resultHandler.
        SofaPay.payBySofa(tradeNum, name, quantity, price, extras, resultHandler);
    }

    @JavascriptInterface
    public void AliPay(String username, String password, String title, String price, String content, String notifyUrl, String pid, String format) {
        AliPay.PayByAli(mContext,username,password,title,price,content,notifyUrl,pid,format, resultHandler);
    }

    @JavascriptInterface
    public void XiaoMiPay(String appId, String custOrderId, String productName, long price, String orderDesc, String extraData) {
        // price arrives as a long, unlike the string prices taken by the other methods, so the
        // page must pass a number here.
        XiaoMiPay.payByXiaoMi(mContext, appId, custOrderId, productName, price, orderDesc, extraData, resultHandler);
    }

    @JavascriptInterface
    public void LeTvPay(String productOrderId, String productId, String productName, String price) {
        LeTvPay.Pay(mContext, productOrderId, productId, productName, price, resultHandler);
    }

    @JavascriptInterface
    public void HisensePay(String tradeNum, String goodsName, String goodsPrice) {
        HisensePay.HisensePay(mContext,tradeNum,goodsName,goodsPrice);
    }

    @JavascriptInterface
    public void ObrilorPay(String cp_order_code, String orderType, String payMoney, String commodityName, String commodityId, String commodityCount, String serverId, String serverName) {
        ObrilorPay.ObrilorPay(mContext,cp_order_code, orderType, payMoney, commodityName, commodityId, commodityCount, serverId, serverName, resultHandler);
    }

    @JavascriptInterface
    public void HuanPay(String productName,String productCount,String productPrice,String transactionId,String notifyUrl){
        // The extras keys are what HuanPayActivity reads; transactionId is stored under
        // appSerialNo and notifyUrl under noticeUrl.
        Intent intent = new Intent(mContext, HuanPayActivity.class);
        intent.putExtra("productName",productName);
        intent.putExtra("productCount",productCount);
        intent.putExtra("productPrice",productPrice);
        intent.putExtra("appSerialNo",transactionId);
        intent.putExtra("appPayKey", "YOUR_HUAN_PAY_KEY");
        intent.putExtra("noticeUrl",notifyUrl);

        // The outcome comes back to mContext's onActivityResult under this request code, not
        // through resultHandler.
        mContext.startActivityForResult(intent, 51724280);
    }

    /**
     * 天翼支付
     */
    @JavascriptInterface
    public void BestPay(String appid,String transid,String key,String params){
        // No result handler is passed, so this call shows no status toasts.
        BestPay.pay(mContext,appid,transid,key,params);
    }
}
