/*
 * Stand-in: not the vendor's code. Stands in for the TV vendor's pay SDK that the app's
 * SkyWorthPay hands an order to. Billing is not rebuilt: no order is ever paid.
 */
package com.skyworth.pay;

import android.content.Context;

public class SkyPay {
    public static final int ERROR_NOT_PAID = 1;

    public interface Callback {
        void onSuccess(String orderNo);

        void onFailed(int code, String message);
    }

    public static void pay(Context context, String orderNo, String productName, String price,
            String notifyUrl, Callback callback) {
        callback.onFailed(ERROR_NOT_PAID, "order " + orderNo + " (" + productName + ", " + price + ") is not paid");
    }
}
