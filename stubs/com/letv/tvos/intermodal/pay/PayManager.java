/*
 * Stand-in: not the vendor's code. Stands in for the intermodal SDK's billing: no order is ever
 * paid, so the listener hears that the order failed.
 */
package com.letv.tvos.intermodal.pay;

import android.content.Context;

import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

public class PayManager {
    public static final int PAY_NOT_PAID = 1;
    private static final PayManager INSTANCE = new PayManager();

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /** order is a CpCreateOrderParameter or a LetvCreateOrderParameter. */
    public void pay(Context context, Object order, OnLePayListener listener) {
        listener.onPayFailed(PAY_NOT_PAID, "order " + order + " is not paid");
    }
}
