/*
 * Stand-in: not the vendor's code. Stands in for the intermodal SDK's sign-in dialog shown before
 * a payment: the order goes on to the billing stand-in, which does not pay it.
 */
package com.letv.tvos.intermodal.pay.dialog;

import android.content.Context;

import com.letv.tvos.intermodal.pay.PayManager;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

public class LoginDialog {

    /** order is a CpCreateOrderParameter or a LetvCreateOrderParameter. */
    public static void showDialog(Context context, Object order, OnLePayListener listener) {
        PayManager.getInstance().pay(context, order, listener);
    }
}
