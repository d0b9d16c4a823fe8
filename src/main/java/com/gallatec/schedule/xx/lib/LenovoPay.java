/*
 * Starts a payment through the payment SDK singleton and reports the outcome to the caller's
 * Handler as an empty message, using one what-code for success and another for failure.
 */
package com.gallatec.schedule.xx.lib;

import android.app.Activity;
import android.os.Handler;

import com.lenovo.stv.payment.lepay.LenovoPayment;

public class LenovoPay {
    public static void LenovoPay(final Activity activity,final String trade_no_value,final String subject_value,final String total_fee_value,final String body_value,final String notify_url,final Handler handler){
        final LenovoPayment payment = LenovoPayment.getInstance();
        payment.init(activity);

        // The callback is registered before pay() so no outcome is missed. Only the message code
        // reaches the handler; the result string, fail code and message are dropped.
        payment.registerPayCallBack(new LenovoPayment.PayCallBack() {
            @Override
            public void onPaySuccess(String result) {
                handler.sendEmptyMessage(1392629);
            }

            @Override
            public void onPayFail(int code, String message) {
                handler.sendEmptyMessage(1392630);
            }
        });
        // The package name is passed as a fixed literal.
        payment.pay(trade_no_value, subject_value, total_fee_value, body_value, notify_url, "com.gallatec.schedule.xx");
    }
}
