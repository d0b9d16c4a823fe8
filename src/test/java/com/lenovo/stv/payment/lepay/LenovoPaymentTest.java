/*
 * Checks how pay() picks the next screen from a plain host activity: blank required fields produce
 * a toast and nothing starts, an empty ID provider leads to QR sign-in, and a saved user leads
 * straight to the pay screen. Each accepted pay() call also copies the order into the static
 * Product fields, with the buyer id taken from the provider's username column.
 */
package com.lenovo.stv.payment.lepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.lenovo.stv.payment.LenovoIdProvider;
import com.lenovo.stv.payment.activity.LenovoPayActivity;
import com.lenovo.stv.payment.activity.QrcodeLoginActivity;
import com.lenovo.stv.payment.models.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LenovoPaymentTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own host activity.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void blankFieldsAreToldAndNothingOpens() {
        LenovoPayment.getInstance().init(host);
        // A space-only name and an empty app id both count as blank, and the toast names both
        // fields.
        LenovoPayment.getInstance().pay("T1", " ", "1.00", "body", "https://api.example/n", "");
        assertEquals("商品名称 商户ID 不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void signedOutOpensQrSignInAndSignedInOpensPayScreen() {
        LenovoIdProvider ids = LenovoIdProvider.register();
        LenovoPayment payment = LenovoPayment.getInstance();
        payment.init(host);
        payment.pay("T2", "Lesson", "9.90", "body", "https://api.example/n", "app");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(QrcodeLoginActivity.class.getName(), next.getComponent().getClassName());
        // With no login row the buyer id becomes the empty string, while the order number is still
        // stored.
        assertEquals("", Product.buyer_id);
        assertEquals("T2", Product.out_trade_no);

        ContentValues row = new ContentValues();
        row.put("username", "13800000000");
        // Seeding a row with only a username is enough for pay() to treat the user as signed in.
        ids.rows.add(row);
        payment.pay("T3", "Lesson", "9.90", "body", "https://api.example/n", "app");
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(LenovoPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000000", Product.buyer_id);
        assertEquals("T3", Product.out_trade_no);
    }
}
