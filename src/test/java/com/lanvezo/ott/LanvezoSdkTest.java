/*
 * Drives the auth and app-pay code end to end under Robolectric against local HTTPS servers. Auth
 * reports progress steps and saves the user, which is what lets payTask run; payTask then reaches
 * the ready or error listener and starts the pay screen, whose back dialog and status
 * notifications are checked. Both SDKs keep singletons and settings in static fields, so every
 * test begins by clearing them. Work that finishes off the test thread is awaited by polling while
 * the main looper is idled, and helper methods chain sign-in, pay-task start and screen creation
 * for the screen tests.
 */
package com.lanvezo.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.schedule.xx.R;
import com.lanvezo.ott.auth.thirdparty.AuthenConfig;
import com.lanvezo.ott.auth.thirdparty.AuthenManager;
import com.lanvezo.ott.auth.thirdparty.AuthenResult;
import com.lanvezo.ott.auth.thirdparty.utils.AuthenKeyUtils;
import com.lanvezo.ott.pay.apppay.BestvAppPayManager;
import com.lanvezo.ott.pay.apppay.core.AppPay;
import com.lanvezo.ott.pay.apppay.core.AppPayActivity;
import com.lanvezo.ott.pay.apppay.utils.CommonUtils;
import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AaaStandIn;
import standin.AppPayStandIn;

@RunWith(RobolectricTestRunner.class)
public class LanvezoSdkTest {

    /**
     * Robolectric's application; every SDK call here gets it, or an activity, as its context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpsServer server;

    /**
     * Progress steps in the order reported: a full auth yields 0 to 3, a refused one stops after
     * 1.
     */
    private final List<Integer> steps = new ArrayList<Integer>();
    /**
     * One of these two is expected to be set when auth ends, and await polls until either is.
     */
    private AuthenResult authResult;
    private String authFailure;
    private final AuthenManager.IAuthenCallBack authCallBack = new AuthenManager.IAuthenCallBack() {
        public void onAuthenProgress(int step) { steps.add(step); }
        public void onAuthenSuccess(AuthenResult resultBean) { authResult = resultBean; }
        public void onAuthenFailed(int errorCode, String errorMessage) { authFailure = errorCode + " " + errorMessage; }
    };

    /**
     * Set by the pay listener; openPayScreen and missingConfigValueEndsInPayError wait until one
     * of the two is set.
     */
    private boolean payReady;
    private String payError;
    private final BestvAppPayManager.BestvAppPayListener payListener = new BestvAppPayManager.BestvAppPayListener() {
        public void onAppPayStart() { }
        public void onAppPayReady() { payReady = true; }
        public void onAppPayError(String errorMsg) { payError = errorMsg; }
    };

    @Before
    public void resetStatics() throws Exception {
        // Static singletons and settings survive from one test to the next, so they are nulled
        // here; the next getIntance/getInstance call then builds a fresh manager bound to this
        // test's application.
        setStatic(AuthenManager.class, "INSTANCE", null);
        setStatic(BestvAppPayManager.class, "INSTANCE", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        // Every listed static AppPay setting is cleared so values cached by an earlier sign-in or
        // pay task can't satisfy a later test's lookups.
        for (String name : new String[] {"shortServiceUrl", "payGatewayUrl", "dataReportUrl", "accountId",
                "clientCode", "signUrl", "callbackUrl", "userGroup", "userToken", "overridePkgName"}) {
            setStatic(AppPay.class, name, null);
        }
        // A well-formed MAC for the auth request; refusedOpenEndsInFailure replaces it with text
        // the server turns down.
        System.setProperty("BESTV_MAC", "0a1b2c3d4e5f");
    }

    @After
    public void stopServer() {
        // The property is process-wide, so it is removed after each test; the server is stopped at
        // once with no grace delay.
        System.clearProperty("BESTV_MAC");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startAuthOpensLogsInAndSavesTheUser() throws Exception {
        server = AaaStandIn.start();
        AuthenManager.getIntance(app).startAuth(authCallBack);
        // Auth finishes off the test thread; await idles the main looper until either callback
        // field is set, failing after about 30 s.
        await(() -> authResult != null || authFailure != null);

        assertEquals(Arrays.asList(0, 1, 2, 3), steps);
        assertEquals("GALLATEC_TVBOX", authResult.getUserGroup2());
        // Success must also persist the user id and token, and AppPay.isAuthDone must then report
        // true.
        assertEquals(authResult.getUserID(), AuthenConfig.getUserId(app));
        assertEquals(authResult.getUserToken(), AuthenConfig.getUserToken(app));
        assertTrue(AppPay.isAuthDone(app));
    }

    @Test
    public void refusedOpenEndsInFailure() throws Exception {
        System.setProperty("BESTV_MAC", "not-a-mac");
        server = AaaStandIn.start();
        AuthenManager.getIntance(app).startAuth(authCallBack);
        await(() -> authResult != null || authFailure != null);

        // Code and message are joined with one space, as onAuthenFailed above formats them.
        assertEquals("-1 bad MAC", authFailure);
        // Only steps 0 and 1 are reported before the failure, and no user id is saved.
        assertEquals(Arrays.asList(0, 1), steps);
        assertNull(AuthenConfig.getUserId(app));
    }

    @Test
    public void managerMadeFromAnActivityKeepsTheApplication() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AuthenManager manager = AuthenManager.getIntance(activity);
        // Reads the private context field by reflection: the manager must hold the application,
        // not the activity passed in.
        Field context = AuthenManager.class.getDeclaredField("mContext");
        context.setAccessible(true);
        assertSame(app, context.get(manager));
    }

    @Test
    public void parseKeepsExtraBodyValuesOfAnyType() {
        // getValues returns the named Body keys in the order given, keeping their JSON types, so
        // the number 30 stays an Integer beside the string.
        AuthenResult result = AuthenResult.getAuthenResult("{\"Response\":{\"Header\":{\"RC\":0},"
                + "\"Body\":{\"BindTimeout\":30,\"UserToken\":\"t1\"}}}", "BindTimeout", "UserToken");
        result.parse();
        assertEquals(Arrays.asList((Object) 30, "t1"), Arrays.asList(result.getValues()));
    }

    @Test
    public void authenticatorTimeUsesTheTwentyFourHourClockAndSha1HashesEveryByte() throws Exception {
        // Expected digest of a string with a non-ASCII character; it matches only when all bytes
        // of that character's encoding go into the hash.
        assertEquals("F424452A9673918C6F09B0CDD35B20BE8E6AE7D7", AuthenKeyUtils.SHA1("caf\u00e9"));

        TimeZone zone = TimeZone.getDefault();
        // Picks a zone whose local hour is 15 right now. Example: at 03:xx UTC, offset = (15 - 3 +
        // 24) % 24 = 12, giving GMT+12:00; at 20:xx UTC, offset = 19, above 12, so 19 - 24 = -5
        // gives GMT-05:00. A 12-hour clock would then write 03, a 24-hour clock 15.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (15 - utcHour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        try {
            String key = AuthenKeyUtils.SHA1("000000");
            String auth = AuthenKeyUtils.createAuthenticator(key, null, "10.0.0.2", "GALLATEC$TVBOX$GT1", null);
            // The authenticator is hex text; each pair of digits becomes one byte, so 2n
            // characters give n bytes to decrypt with 3DES under the same key.
            byte[] sealed = new byte[auth.length() / 2];
            for (int i = 0; i < sealed.length; i++) {
                sealed[i] = (byte) Integer.parseInt(auth.substring(2 * i, 2 * i + 2), 16);
            }
            String[] fields = new String(AuthenKeyUtils.decrypt(key.getBytes(), sealed, AuthenKeyUtils.DES3)).split("\\$");
            // Fields are split on '$'; the timestamp is the second-to-last, and its characters 8
            // and 9, read here as the hour, must be 12 or more for a local hour of 15.
            String timeStamp = fields[fields.length - 2];
            assertTrue(timeStamp, Integer.parseInt(timeStamp.substring(8, 10)) >= 12);
        } finally {
            // The default zone is JVM-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void shortLinkRequestCarriesTheWholePayUrl() {
        String payUrl = "https://pay.apppay.example/pay?biz_trade_no=T1&sign=s1&app_name=Gallatec";
        String shortUrl = CommonUtils.buildShortUrl("https://pay.apppay.example/short", payUrl);
        // The origin parameter, once decoded by Uri, must equal the full pay URL including its own
        // &-separated parameters.
        assertEquals(payUrl, Uri.parse(shortUrl).getQueryParameter("origin"));
    }

    @Test
    public void payTaskBeforeAuthThrows() {
        try {
            // With nothing saved by auth, payTask must throw; fail() throws an AssertionError,
            // which this catch of Exception does not swallow.
            BestvAppPayManager.getInstance(app).payTask("T1", "1990", "VIP", "1 month", payListener);
            fail();
        } catch (Exception e) {
            assertEquals("Not init before pay!", e.getMessage());
        }
    }

    @Test
    public void payTaskOpensThePayScreenAndShowsSuccess() throws Exception {
        AppPayActivity activity = openPayScreen();
        assertEquals("Gallatec", text(activity, R.id.apppay_name));
        // The description joins product name and period with '*'.
        assertEquals("VIP*1 month", text(activity, R.id.apppay_description));
        // The amount 1990 is in hundredths: 1990 / 100 = 19.90, shown between the currency sign
        // and unit.
        assertEquals("￥19.90元", text(activity, R.id.apppay_amount));
        assertTrue(((ImageView) activity.findViewById(R.id.scan_image)).getDrawable() != null);

        // A SUCCESS status for trade T1 is applied through the main looper; idling runs the update
        // that hides the message layout and shows the success layout.
        BestvAppPayManager.getInstance(app).getPayTask().notifyStatus("SUCCESS", "T1", "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.message_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_layout).getVisibility());
        assertEquals("￥19.90元", text(activity, R.id.buy_price_value));
    }

    @Test
    public void backAsksThenBroadcastsFailedOnce() throws Exception {
        AppPayActivity activity = openPayScreen();
        final List<String> codes = new ArrayList<String>();
        // Records each pay-result broadcast as return code and trade number, so a duplicate would
        // show up as an extra entry.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getStringExtra("return_code") + " " + intent.getStringExtra("biz_trade_no"));
            }
        }, new IntentFilter(AppPay.APP_PAY_NOTIFY_ACTION));

        // Cancelling the back dialog must neither broadcast nor close the screen.
        pressBackAndClick(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(codes.isEmpty());
        assertFalse(activity.isFinishing());
        // Confirming reports FAILED and closes the screen; the SUCCESS notified afterwards must
        // not add a second broadcast, so the list holds one entry.
        pressBackAndClick(activity, DialogInterface.BUTTON_POSITIVE);
        BestvAppPayManager.getInstance(app).getPayTask().notifyStatus("SUCCESS", "T1", "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("FAILED T1"), codes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingConfigValueEndsInPayError() throws Exception {
        signIn();
        BestvAppPayManager manager = BestvAppPayManager.getInstance(app);
        // Both the static value and the saved preference are removed, leaving payTask no source
        // for the callback URL.
        setStatic(AppPay.class, "callbackUrl", null);
        app.getSharedPreferences(AppPay.APP_PAY_FEATURES, 0).edit().remove(AppPay.CALLBACK_URL).commit();
        manager.payTask("T1", "1990", "VIP", "1 month", payListener);
        await(() -> payReady || payError != null);

        assertEquals("接入方callback_url未正确配置", payError);
        // The error path must not start the pay screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Signs in without the network: the auth manager is created, then a user id and user info are
     * saved directly, which is enough for payTask to proceed in these tests.
     */
    private void signIn() {
        AuthenManager.getIntance(app);
        AuthenConfig.saveUserId(app, "u1");
        AuthenConfig.saveUserInfo(app, "GALLATEC", "GALLATEC_TVBOX", "token");
    }

    /**
     * Signs in, starts the pay server, runs payTask and requires the ready callback; the started
     * intent must carry a shortened pay_url, and the screen is built from that same intent.
     */
    private AppPayActivity openPayScreen() throws Exception {
        signIn();
        server = AppPayStandIn.start();
        BestvAppPayManager.getInstance(app).payTask("T1", "1990", "VIP", "1 month", payListener);
        await(() -> payReady || payError != null);
        assertTrue(payReady);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getStringExtra("pay_url").startsWith("https://pay.apppay.example/s/"));
        return Robolectric.buildActivity(AppPayActivity.class, intent).setup().get();
    }

    private static void pressBackAndClick(AppPayActivity activity, int button) {
        // Back opens a confirm dialog; the requested button of the latest dialog is clicked and
        // the looper idled so its outcome is applied before the caller asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AppPayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 600 rounds of 50 ms, about 30 s; each round first runs pending main-looper work so
        // posted callbacks can set the polled fields.
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks once more so a timeout fails the test instead of returning quietly.
        assertTrue(done.call());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // A null receiver works only for static fields; an unknown name throws
        // NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
