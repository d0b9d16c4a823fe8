package com.obrilor.sdk.api.callback;

import com.obrilor.sdk.api.PayOrderData;

/**
 * Has no failure method; only a created order is reported here.
 */
public interface IFunPayOrderCallback {

    // The order has been handed to billing.
    void onOrderCreated(PayOrderData order);
}
