/*
 * Stand-in: not the vendor's code. Stands in for the TV pay SDK that the app's HuanPayActivity
 * hands an order to. Billing is not rebuilt: no order is ever paid.
 */
package com.huan.pay;

import android.content.Context;

public class HuanPay {
    public static final int ERROR_NOT_PAID = 1;

    public interface Callback {
        void onSuccess(String serialNo);

        void onFailed(int code, String message);
    }

    public static void pay(Context context, String productName, String productCount, String productPrice,
            String serialNo, String payKey, String noticeUrl, Callback callback) {
        callback.onFailed(ERROR_NOT_PAID, "order " + serialNo + " (" + productName + " x " + productCount
                + ", " + productPrice + ") is not paid");
    }
}
