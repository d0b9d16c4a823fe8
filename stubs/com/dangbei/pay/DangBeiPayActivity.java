/*
 * Stand-in: not the vendor's code. Stands in for the TV app store's pay app that the app's
 * DangBeiPay starts for a result. Billing is not rebuilt: it answers every order with back = 0
 * (not paid) and the trade number it gave the order.
 */
package com.dangbei.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {
    private static int sOrders = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent order = getIntent();
        Intent result = new Intent();
        result.putExtra("back", 0);
        result.putExtra("Out_trade_no", order.getStringExtra("topic_id") + "-" + (++sOrders));
        setResult(RESULT_OK, result);
        finish();
    }
}
