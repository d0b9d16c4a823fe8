package com.gallatec.schedule.xx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallatec.schedule.xx.view.Logger;
import com.huan.pay.HuanPay;

/**
 * 欢网支付：把 GallatecPayInterface.HuanPay 传来的订单交给欢网支付 SDK，
 * 以 RESULT_OK 返回，int "state" 为 1 表示支付成功，0 表示失败
 */
public class HuanPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent order = getIntent();
        HuanPay.pay(this, order.getStringExtra("productName"), order.getStringExtra("productCount"),
                order.getStringExtra("productPrice"), order.getStringExtra("appSerialNo"),
                order.getStringExtra("appPayKey"), order.getStringExtra("noticeUrl"), new HuanPay.Callback() {
                    @Override
                    public void onSuccess(String serialNo) {
                        finishWithState(1);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Logger.e("欢网支付失败:" + code + " " + message);
                        finishWithState(0);
                    }
                });
    }

    void finishWithState(int state) {
        setResult(RESULT_OK, new Intent().putExtra("state", state));
        finish();
    }
}
