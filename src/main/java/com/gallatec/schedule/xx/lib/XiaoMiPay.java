/*
 * Starts a Mi TV order-and-pay through ThirdPayProxy and reports the result to the caller's
 * Handler as an empty message: 1392629 on success, and 1392630 on error or when isSupportFeature
 * is false, the latter also showing a short toast.
 */
package com.gallatec.schedule.xx.lib;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

public class XiaoMiPay {
    private static Activity mContext;

    public static void payByXiaoMi(final Activity context, final String appId, final String orderID, final String productName, final long price, final String productDesc, final String callbackInfo, final Handler handler) {
        mContext = context;
        ThirdPayProxy pay = ThirdPayProxy.instance(context);
        pay.setUsePreview(false);
        if (pay.isSupportFeature()) {
            // A non-numeric appId throws NumberFormatException here, before any handler message is
            // sent.
            pay.createOrderAndPay(Long.parseLong(appId), orderID, productName, price, productDesc, callbackInfo,
                    new PayCallback() {
                        @Override
                        public void onSuccess(PayOrder payOrder) {
                            handler.sendEmptyMessage(1392629);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            handler.sendEmptyMessage(1392630);
                        }
                    });
        } else {
            handler.sendEmptyMessage(1392630);
            Toast.makeText(context, "不支持SDK", Toast.LENGTH_SHORT).show();
        }
    }
}
