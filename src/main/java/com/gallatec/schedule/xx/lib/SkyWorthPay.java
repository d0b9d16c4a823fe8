package com.gallatec.schedule.xx.lib;

import android.app.Activity;
import android.os.Handler;

import com.gallatec.schedule.xx.bean.SkyworthPayBean;
import com.gallatec.schedule.xx.util.Consts;
import com.gallatec.schedule.xx.util.HttpUtil;
import com.gallatec.schedule.xx.view.Logger;
import com.google.gson.Gson;
import com.skyworth.pay.SkyPay;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 创维支付：先向服务器下单（返回 SkyworthPayBean），再把订单交给创维支付 SDK。
 * 结果通过 handler 返回：1392632 下单成功正在支付，1392629 支付成功，1392630 下单或支付失败
 */
public class SkyWorthPay {

    public static void pay(final Activity activity, final String user_name, final String pay_code,
                           final String goods_count, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SkyworthPayBean bean;
                try {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("user_name", user_name));
                    params.add(new BasicNameValuePair("pay_code", pay_code));
                    params.add(new BasicNameValuePair("goods_count", goods_count));
                    bean = new Gson().fromJson(HttpUtil.post(Consts.skyworth_order_url, params), SkyworthPayBean.class);
                } catch (Exception e) {
                    Logger.e("创维下单失败", e);
                    bean = null;
                }
                if (bean == null || bean.data == null) {
                    handler.sendEmptyMessage(1392630);
                    return;
                }
                handler.sendEmptyMessage(1392632);
                SkyPay.pay(activity, bean.data.codes, bean.data.names, bean.data.price, bean.callbackUrl,
                        new SkyPay.Callback() {
                            @Override
                            public void onSuccess(String orderNo) {
                                handler.sendEmptyMessage(1392629);
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                Logger.e("创维支付失败:" + code + " " + message);
                                handler.sendEmptyMessage(1392630);
                            }
                        });
            }
        }).start();
    }
}
