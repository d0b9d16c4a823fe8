/*
 * Stand-in: not the vendor's code. Stands in for the TV vendor's pay SDK that the app's
 * HisensePay hands an order to. Billing is not rebuilt: no order is ever paid.
 */
package com.hisense.pay;

import android.content.Context;

public class HiPay {
    public static final int ERROR_NOT_PAID = 1;

    public interface Callback {
        void onSuccess(String tradeNum);

        void onFailed(int code, String message);
    }

    public static void pay(Context context, String tradeNum, String goodsName, String goodsPrice, Callback callback) {
        callback.onFailed(ERROR_NOT_PAID, "trade " + tradeNum + " (" + goodsName + ", " + goodsPrice + ") is not paid");
    }
}
