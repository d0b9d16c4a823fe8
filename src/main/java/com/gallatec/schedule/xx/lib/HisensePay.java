package com.gallatec.schedule.xx.lib;

import android.app.Activity;

import com.gallatec.schedule.xx.view.CustomToast;
import com.gallatec.schedule.xx.view.Logger;
import com.hisense.pay.HiPay;

/**
 * 海信支付：结果直接提示
 */
public class HisensePay {

    public static void HisensePay(final Activity activity, String tradeNum, String goodsName, String goodsPrice) {
        HiPay.pay(activity, tradeNum, goodsName, goodsPrice, new HiPay.Callback() {
            @Override
            public void onSuccess(String tradeNum) {
                CustomToast.showToast(activity, "支付成功", 3000);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e("海信支付失败:" + code + " " + message);
                CustomToast.showToast(activity, "支付失败", 3000);
            }
        });
    }
}
