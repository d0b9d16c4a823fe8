/*
 * Stand-in: not the vendor's code. Stands in for the TV pay SDK (com.xmxgame.pay) that
 * BaseApplication starts and SofaPay hands orders to. Billing is not rebuilt: an order of a
 * started SDK is created (status 1) and never paid (status 12); before init, creation fails (2).
 */
package com.xmxgame.pay;

import android.content.Context;

public class TVPayment {
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_CREATE_FAILED = 2;
    public static final int STATUS_PAY_FAILED = 12;

    private static String sAppId;
    private static int sOrders = 0;

    public interface Callback {
        void onStatusChanged(int status, PayInfo payInfo);
    }

    public static void init(Context context, String appId, String appKey) {
        sAppId = appId;
    }

    public static void create(PayInfo info, Callback callback) {
        if (sAppId == null) {
            callback.onStatusChanged(STATUS_CREATE_FAILED, info);
            return;
        }
        info.callbackOrderID = sAppId + "-" + (++sOrders);
        callback.onStatusChanged(STATUS_CREATED, info);
        callback.onStatusChanged(STATUS_PAY_FAILED, info);
    }
}
