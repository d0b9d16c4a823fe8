/*
 * Starts a payment through TVPayment on a new worker thread, building a PayInfo from the caller's
 * order fields with the trade number wrapped in a JSON custom-data object. Statuses from the
 * payment callback are logged and turned into empty messages on the caller's Handler: status 11
 * sends 1392629, statuses 2 and 12 send 1392630, and statuses 1 and -1 are only logged. The static
 * isPay flag is set to true on each call.
 */
package com.gallatec.schedule.xx.lib;

import android.os.Handler;
import android.util.Log;

import com.gallatec.schedule.xx.util.ManifestConfig;
import com.gallatec.schedule.xx.view.Logger;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.TVPayment;

import org.json.JSONException;
import org.json.JSONObject;

public class SofaPay {
    private static String TAG = "com.edufound.ott.xx.lib";
    private static String Sofa_Pay_Url = ManifestConfig.getPaySofaCreateUrl();
    static boolean isPay = false;

    /**
     * The caller gets no return value and learns the outcome only through handler messages, which
     * run on that handler's looper.
     */
    public static void payBySofa(final String tradeNum, final String name,final int quantity, final String price, final String extras, final Handler handler) {
        isPay = true;

        Logger.e("123123123123");
        new Thread(new Runnable() {
            @Override
            public void run() {

                //1、将订单信息封装到PayInfo中：
                PayInfo info = new PayInfo();
                // The trade number travels inside the order's custom data; if put throws, the
                // error is only printed and the object goes out without the key.
                JSONObject customData = new JSONObject();
                try {
                    customData.put("tradeNum", tradeNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                info.setCustomData(customData);         //自定义信息，携带订单号
                info.setName(name);                    //商品名称
                info.setQuantity(quantity);                   //商品数量
                // A null or non-decimal price throws NumberFormatException on the worker thread
                // before create runs, so the handler never gets a message.
                info.setPrice(Double.parseDouble(price));                  //商品价格
                info.setExtras(extras);                               //透传参数

                //2、调用create接口：
                TVPayment.create(info, new TVPayment.Callback() {
                    @Override
                    public void onStatusChanged(int status, PayInfo payInfo) {
                        switch (status) {
                            //订单创建失败
                            case 2:
                                Log.d(TAG, "订单创建失败" );
                                // Failing to create the order and failing to pay (status 12) send
                                // the same message code, so the receiver cannot tell them apart.
                                handler.sendEmptyMessage(1392630);
                                break;
                            //订单创建成功
                            case 1:
                                Log.d(TAG, "订单创建成功 " + payInfo.getCallbackOrderID());
                                break;
                            //支付成功
                            case 11:
                                Log.d(TAG, "支付成功 订单号" + payInfo.getCallbackOrderID());
                                handler.sendEmptyMessage(1392629);
                                break;
                            case 12:
                                Log.d(TAG, "支付失败 订单号 " + payInfo.getCallbackOrderID());
                                handler.sendEmptyMessage(1392630);
                                break;
                            case -1:
                                Log.d(TAG, "订单取消: 订单号 " + payInfo.getCallbackOrderID());
                                break;
                        }
                    }
                });

            }
        }).start();

    }

}
