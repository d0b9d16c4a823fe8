/*
 * Stand-in: not the vendor's code. Stands in for the TV vendor's pay SDK that XiaoMiPay hands
 * orders to. Billing is not rebuilt: the feature is there, and every order ends in an error.
 */
package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;

public class ThirdPayProxy {
    public static final int ERROR_NOT_PAID = 1;
    private static ThirdPayProxy sInstance;
    private boolean mUsePreview;

    public static synchronized ThirdPayProxy instance(Context context) {
        if (sInstance == null) {
            sInstance = new ThirdPayProxy();
        }
        return sInstance;
    }

    public void setUsePreview(boolean usePreview) {
        mUsePreview = usePreview;
    }

    public boolean isSupportFeature() {
        return true;
    }

    public void createOrderAndPay(long appId, String orderId, String productName, long price,
            String orderDesc, String extraData, PayCallback callback) {
        callback.onError(ERROR_NOT_PAID, "order " + orderId + " of app " + appId + " is not paid");
    }
}
