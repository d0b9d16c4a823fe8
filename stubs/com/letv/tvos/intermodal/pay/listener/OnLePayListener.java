/*
 * Stand-in: not the vendor's code. The intermodal SDK's pay result listener.
 */
package com.letv.tvos.intermodal.pay.listener;

public interface OnLePayListener {
    void onPaySuccess(String orderId);

    void onPayFailed(int code, String message);
}
