/*
 * Runs the three sign-in screens, password, register and QR, against a local server with the
 * in-memory ID provider registered. Each success is checked by one shared assertion: the pay
 * screen opens, the sign-in screen finishes with an expected result code, the buyer id is set, a
 * login row is saved whose tgt never appears in logs, and a login broadcast is sent. Waits go
 * through the provider's await, which idles the main looper between polls.
 */
package com.lenovo.stv.payment.activity;

import static com.lenovo.stv.payment.LenovoIdProvider.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.stv.payment.LenovoIdProvider;
import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.models.Product;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.LenovoStvServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private LenovoStvServer server;
    private LenovoIdProvider ids;

    @Before
    public void setUp() throws Exception {
        server = LenovoStvServer.start();
        ids = LenovoIdProvider.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordSignInChecksTheNumberThenSavesAndOpensPayScreen() throws Exception {
        final NormalLoginActivity a = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        // Ten digits fail the local check: the error text shows and the progress view stays
        // hidden.
        type(a, R.id.lenovo_account, "1380000000");
        type(a, R.id.password, "secret");
        a.findViewById(R.id.login_btn).performClick();
        TextView error = a.findViewById(R.id.account_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(a.getString(R.string.error_invalid_account), error.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.login_progress_container).getVisibility());

        // Eleven digits pass; the error hides and sign-in ends with result code 2.
        type(a, R.id.lenovo_account, "13800000000");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertSignedInTo(a, "13800000000", 2);
    }

    @Test
    public void passwordSignInAnsweredByAnErrorPageFailsAndStays() throws Exception {
        // The server replies with an error page; the screen must show a toast, hide progress, stay
        // open and save nothing.
        server.answerErrorPage();
        final NormalLoginActivity a = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        type(a, R.id.lenovo_account, "13800000000");
        type(a, R.id.password, "secret");
        a.findViewById(R.id.login_btn).performClick();
        assertNotNull(await(() -> ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.login_progress_container).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertTrue(ids.rows.isEmpty());
    }

    @Test
    public void registerSendsCodeCountsDownAndSignsIn() throws Exception {
        final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.register_account_ed, "13900000000");
        Button send = a.findViewById(R.id.register_check_code_btn);
        send.performClick();
        // One idle runs the first tick: the button shows 59 with the timer text and can't be
        // pressed again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59" + a.getString(R.string.check_code_timmer), send.getText().toString());
        assertFalse(send.isClickable());
        // await ends only once a toast exists; its exact text is then compared.
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("验证码已经成功发送，请注意查收", ShadowToast.getTextOfLatestToast());
        // Sixty seconds of looper time end the countdown, restoring the label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(a.getString(R.string.send_check_code_text), send.getText().toString());
        assertTrue(send.isClickable());

        type(a, R.id.register_password_ed, "secret");
        // The code the server issued for this number is entered, and sign-in ends with result code
        // 4.
        type(a, R.id.register_check_code_ed, server.regCode("13900000000"));
        a.findViewById(R.id.register_btn).performClick();
        assertSignedInTo(a, "13900000000", 4);
    }

    @Test
    public void qrSignInPollsUntilScannedThenOpensPayScreen() throws Exception {
        // Marked as scanned for this device serial before the screen starts, so polling finds a
        // user without further setup.
        server.markScanned(Build.SERIAL, "13700000000");
        final QrcodeLoginActivity a = Robolectric.buildActivity(QrcodeLoginActivity.class).setup().get();
        // When setup returns the QR image is set and nothing has started; the pay screen opens
        // only after polling, with result code 0.
        assertNotNull(((ImageView) a.findViewById(R.id.qrcode_login_img)).getDrawable());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertSignedInTo(a, "13700000000", 0);
        assertEquals("13700000000" + a.getString(R.string.has_login),
                ((TextView) a.findViewById(R.id.login_result)).getText().toString());
    }

    private void assertSignedInTo(final Activity a, String user, int result) throws Exception {
        // Blocks until an activity start is recorded, then checks it targets the pay screen.
        Intent next = await(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(LenovoPayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(result, shadowOf(a).getResultCode());
        assertEquals(user, Product.buyer_id);
        // The saved row is awaited on its own, since its insert is not assumed done when the start
        // is seen.
        ContentValues saved = await(() -> ids.rows.isEmpty() ? null : ids.rows.get(0));
        assertEquals(user, saved.getAsString("username"));
        assertTrue(saved.getAsString("tgt").startsWith("TGT-"));
        // The saved tgt value must not appear in any log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(saved.getAsString("tgt")));
        }
        boolean broadcast = false;
        // Any broadcast with the login action counts; more than one is allowed.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "com.lenovo.stv.lenovoid.login".equals(sent.getAction());
        }
        assertTrue(broadcast);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
