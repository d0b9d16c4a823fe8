/*
 * Checks the pay screen against a local server. setUp fills every static Product order field and
 * registers a pay callback that records each result as text; the payment object and Product are
 * shared statics, so this is redone for each test. Tests build the screen, then read the URLs its
 * two QR web views loaded or the first reported result.
 */
package com.lenovo.stv.payment.activity;

import static com.lenovo.stv.payment.LenovoIdProvider.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.lenovo.stv.payment.models.Product;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LenovoStvServer;

@RunWith(RobolectricTestRunner.class)
public class LenovoPayActivityTest {
    /**
     * Prefix of both QR page URLs; the path ends with the channel and the query carries the order
     * number and fee.
     */
    private static final String QR = "https://api.tvpay.example/stv-payment/qrcode/";
    private LenovoStvServer server;
    /**
     * Copy-on-write, so it can be read while a callback may still be adding to it.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = LenovoStvServer.start();
        Product.out_trade_no = "T100";
        Product.subject = "Lesson";
        Product.total_fee = "9.90";
        Product.body = "body";
        Product.notify_url = "https://api.example/notify";
        Product.third_app_id = "com.gallatec.schedule.xx";
        Product.buyer_id = "13800000000";
        LenovoPayment.getInstance().registerPayCallBack(new LenovoPayment.PayCallBack() {
            @Override
            public void onPaySuccess(String orderId) {
                results.add("success " + orderId);
            }

            @Override
            public void onPayFail(int errorCode, String errorMessage) {
                results.add("fail " + errorCode + " " + errorMessage);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsWeChatThenAlipayQrAndBackIsUnpaid() throws Exception {
        LenovoPayActivity a = Robolectric.buildActivity(LenovoPayActivity.class).setup().get();
        final WebView ali = a.findViewById(R.id.ali_qrcode);
        WebView weixin = a.findViewById(R.id.weixin_qrcode);
        // Waits until the ali view has loaded a URL; both URLs are then built from out_trade_no
        // T100 and total_fee 9.90.
        await(() -> shadowOf(ali).getLastLoadedUrl());
        assertEquals(QR + "weixin?out_trade_no=T100&total_fee=9.90", shadowOf(weixin).getLastLoadedUrl());
        assertEquals(QR + "ali?out_trade_no=T100&total_fee=9.90", shadowOf(ali).getLastLoadedUrl());

        // Leaving before any payment reports code 1 exactly once and closes the screen.
        a.onBackPressed();
        assertEquals("[fail 1 It hasn't been paid yet.]", results.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void gatewayRefusalIsReportedAsPayFailure() throws Exception {
        // A zero fee makes the server answer HTTP 400, which must reach onPayFail as code 2 and
        // close the screen.
        Product.total_fee = "0";
        LenovoPayActivity a = Robolectric.buildActivity(LenovoPayActivity.class).setup().get();
        // Returns null until a result exists, which keeps await polling.
        String result = await(() -> results.isEmpty() ? null : results.get(0));
        assertTrue(result, result.startsWith("fail 2 HTTP 400"));
        assertTrue(a.isFinishing());
    }
}
