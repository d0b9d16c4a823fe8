/*
 * Receives a payment's outcome: the paid order or a failure code.
 */
package com.obrilor.sdk.api.callback;

import com.obrilor.sdk.api.PayOrderData;

public interface IFunPayResultCallback {

    void onPaySuccess(PayOrderData order);

    void onPayFailed(int code, String message);
}
