package com.gallatec.schedule.xx.lib;

import android.app.Activity;
import android.os.Handler;

import com.gallatec.schedule.xx.util.Consts;
import com.gallatec.schedule.xx.view.Logger;
import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;

/**
 * obrilor 支付（MainMethod.initObrilorSDK 初始化的 SDK）：结果通过 handler 返回，
 * 1392632 订单已创建正在支付，1392629 支付成功，1392630 失败
 */
public class ObrilorPay {

    public static void ObrilorPay(Activity activity, String cp_order_code, String orderType, String payMoney,
                                  String commodityName, String commodityId, String commodityCount, String serverId,
                                  String serverName, final Handler handler) {
        PayOrderData order = new PayOrderData(cp_order_code, orderType, payMoney, commodityName, commodityId,
                commodityCount, serverId, serverName);
        Consts.mSDKHelper.funPay(activity, order, new IFunPayOrderCallback() {
            @Override
            public void onOrderCreated(PayOrderData order) {
                handler.sendEmptyMessage(1392632);
            }
        }, new IFunPayResultCallback() {
            @Override
            public void onPaySuccess(PayOrderData order) {
                handler.sendEmptyMessage(1392629);
            }

            @Override
            public void onPayFailed(int code, String message) {
                Logger.e("obrilor支付失败:" + code + " " + message);
                handler.sendEmptyMessage(1392630);
            }
        });
    }
}
