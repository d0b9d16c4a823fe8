package com.gallatec.schedule.xx.lib;

import android.app.Activity;
import android.os.Handler;

import com.alipay.tv.AliTvPay;
import com.gallatec.schedule.xx.view.Logger;

/**
 * 支付宝支付：结果通过 handler 返回，1392629 支付成功，1392630 失败
 */
public class AliPay {

    public static void PayByAli(Activity activity, String username, String password, String title, String price,
                                String content, String notifyUrl, String pid, String format, final Handler handler) {
        AliTvPay.pay(activity, username, password, title, price, content, notifyUrl, pid, format,
                new AliTvPay.Callback() {
                    @Override
                    public void onSuccess(String orderInfo) {
                        handler.sendEmptyMessage(1392629);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Logger.e("支付宝支付失败:" + code + " " + message);
                        handler.sendEmptyMessage(1392630);
                    }
                });
    }
}
