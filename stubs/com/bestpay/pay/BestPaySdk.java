/*
 * Stand-in: not the vendor's code. Stands in for the carrier pay SDK that the app's BestPay hands
 * an order to. Billing is not rebuilt: no order is ever paid.
 */
package com.bestpay.pay;

import android.content.Context;

public class BestPaySdk {
    public static final int ERROR_NOT_PAID = 1;

    public interface Callback {
        void onSuccess(String transId);

        void onFailed(int code, String message);
    }

    public static void pay(Context context, String appId, String transId, String key, String params, Callback callback) {
        callback.onFailed(ERROR_NOT_PAID, "transaction " + transId + " of app " + appId + " is not paid");
    }
}
