/*
 * Stand-in: not the vendor's code. Stands in for the pay SDK that the app's AliPay hands an order
 * to: it signs in any well-formed account (both account and password given) and, billing not
 * being rebuilt, pays no order.
 */
package com.alipay.tv;

import android.content.Context;

public class AliTvPay {
    public static final int ERROR_SIGN_IN = 1;
    public static final int ERROR_NOT_PAID = 2;

    public interface Callback {
        void onSuccess(String orderInfo);

        void onFailed(int code, String message);
    }

    public static void pay(Context context, String account, String password, String subject, String price,
            String body, String notifyUrl, String partnerId, String format, Callback callback) {
        if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
            callback.onFailed(ERROR_SIGN_IN, "sign-in refused: account and password are needed");
            return;
        }
        callback.onFailed(ERROR_NOT_PAID, subject + " (" + price + ") for " + account + " is not paid");
    }
}
