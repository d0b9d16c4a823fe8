/*
 * Immutable order the app passes in for payment, built in one constructor call. Every field, money
 * and counts included, is kept exactly as the text the caller supplied, with no parsing or checks
 * here.
 */
package com.obrilor.sdk.api;

/**
 * The order the app hands to the pay entry (FunSdkHelper.funPay).
 */
public class PayOrderData {

    public final String appOrderCode;
    public final String orderType;
    public final String payMoney;
    public final String commodityName;
    public final String commodityId;
    public final String commodityCount;
    public final String serverId;
    public final String serverName;

    public PayOrderData(String appOrderCode, String orderType, String payMoney, String commodityName,
                        String commodityId, String commodityCount, String serverId, String serverName) {
        this.appOrderCode = appOrderCode;
        this.orderType = orderType;
        this.payMoney = payMoney;
        this.commodityName = commodityName;
        this.commodityId = commodityId;
        this.commodityCount = commodityCount;
        this.serverId = serverId;
        this.serverName = serverName;
    }
}
