package com.gallatec.schedule.xx.lib;

import android.app.Activity;

import com.bestpay.pay.BestPaySdk;
import com.gallatec.schedule.xx.view.CustomToast;
import com.gallatec.schedule.xx.view.Logger;

/**
 * 天翼支付：结果直接提示
 */
public class BestPay {

    public static void pay(final Activity activity, String appid, String transid, String key, String params) {
        BestPaySdk.pay(activity, appid, transid, key, params, new BestPaySdk.Callback() {
            @Override
            public void onSuccess(String transId) {
                CustomToast.showToast(activity, "支付成功", 3000);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e("天翼支付失败:" + code + " " + message);
                CustomToast.showToast(activity, "支付失败", 3000);
            }
        });
    }
}
