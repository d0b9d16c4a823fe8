/*
 * Holds, in one shared instance, the login callback and the pending payment order with its order
 * and result callbacks. Code that finishes a flow later can then fetch what was set when the flow
 * began. setPayOrder replaces all three payment values together, and clear drops every value, the
 * login callback included.
 */
package com.obrilor.sdk.internal;

import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;

public enum  PendingCallbacks {

    INSTANCE;

    private IFunLoginCallback loginCallback;
    private IFunPayOrderCallback payOrderCallback;
    private PayOrderData payOrderData;
    private IFunPayResultCallback payResultCallback;

    public IFunLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setPayOrder(PayOrderData data, IFunPayOrderCallback orderCallback, IFunPayResultCallback resultCallback) {
        this.payOrderData = data;
        this.payOrderCallback = orderCallback;
        this.payResultCallback = resultCallback;
    }

    public void setLoginCallback(IFunLoginCallback callback) {
        this.loginCallback = callback;
    }

    public PayOrderData getPayOrderData() {
        return payOrderData;
    }

    public IFunPayOrderCallback getPayOrderCallback() {
        return payOrderCallback;
    }

    public IFunPayResultCallback getPayResultCallback() {
        return payResultCallback;
    }

    /**
     * References fetched before this call stay usable by their holders; only later getters see
     * null.
     */
    public void clear() {
        this.loginCallback = null;
        this.payOrderData = null;
        this.payOrderCallback = null;
        this.payResultCallback = null;
    }

}
