package com.gallatec.schedule.xx.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * 当贝支付：打开当贝的支付界面，结果在 MainActivity.onActivityResult 的请求码 1 中返回
 * （"back" 为 1 表示支付成功，"Out_trade_no" 为订单号）
 */
public class DangBeiPay {

    public static void payByDangBei(Activity activity, String topic_id, String title, String url, String desc,
                                    String user_name, String goods_name, String goods_count) {
        Intent intent = new Intent();
        intent.setClassName("com.dangbei.pay", "com.dangbei.pay.DangBeiPayActivity");
        intent.putExtra("topic_id", topic_id);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("desc", desc);
        intent.putExtra("user_name", user_name);
        intent.putExtra("goods_name", goods_name);
        intent.putExtra("goods_count", goods_count);
        activity.startActivityForResult(intent, 1);
    }
}
