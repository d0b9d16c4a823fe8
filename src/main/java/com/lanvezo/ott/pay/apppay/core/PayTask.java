package com.lanvezo.ott.pay.apppay.core;

/**
 * 一次支付任务: start() 发起下单, notifyStatus() 通知支付结果(每个任务至多广播一次)
 */
public interface PayTask {

    /**
     * Starts order creation; the result arrives through notifyStatus.
     */
    void start();

    void notifyStatus(String returnCode, String tradeNo, String gatewayCode);
}
