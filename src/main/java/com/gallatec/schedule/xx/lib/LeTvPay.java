package com.gallatec.schedule.xx.lib;

import android.app.Activity;
import android.os.Handler;

import com.gallatec.schedule.xx.view.Logger;
import com.letv.tvos.intermodal.IntermodalFacade;
import com.letv.tvos.intermodal.pay.http.parameter.CpCreateOrderParameter;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

/**
 * 乐视支付（会员组件 IntermodalFacade）：结果通过 handler 返回，1392629 支付成功，1392630 失败
 */
public class LeTvPay {

    public static void Pay(Activity activity, String productOrderId, String productId, String productName,
                           String price, final Handler handler) {
        new IntermodalFacade().pay(activity, new CpCreateOrderParameter(productOrderId, productId, productName, price),
                new OnLePayListener() {
                    @Override
                    public void onPaySuccess(String orderId) {
                        handler.sendEmptyMessage(1392629);
                    }

                    @Override
                    public void onPayFailed(int code, String message) {
                        Logger.e("乐视支付失败:" + code + " " + message);
                        handler.sendEmptyMessage(1392630);
                    }
                });
    }
}
