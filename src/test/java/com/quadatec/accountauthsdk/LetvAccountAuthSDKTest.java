package com.quadatec.accountauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.example.letvaccountauthsdk.QRCodeAuthAccountActivity;
import com.gallatec.schedule.xx.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.LetvSsoServer;

@RunWith(RobolectricTestRunner.class)
public class LetvAccountAuthSDKTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private LetvSsoServer sso;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LetvAccountAuthSDK.appid = "app1";
        LetvAccountAuthSDK.appsecret = "secret1";
        LetvAccountAuthSDK.redirect_uri = "app1://auth";
        LetvAccountAuthSDK.authType = 1;
        LetvAccountAuthSDK.mGetAuthCodeCallback = (err, code) -> events.add("code " + err + " " + code);
        LetvAccountAuthSDK.mGetAccessTokenCallback = null;
        LetvAccountAuthSDK.mRefreshTokenCallback = null;
        LetvAccountAuthSDK.mGetUserInfoCallback = null;
        sso = LetvSsoServer.start();
    }

    @After
    public void tearDown() {
        sso.stop();
    }

    @Test
    public void qrScreenShowsTheServedCodeAndDeliversTheAuthCodeOnceScanned() throws Exception {
        ActivityController<QRCodeAuthAccountActivity> screen = Robolectric.buildActivity(QRCodeAuthAccountActivity.class).setup();
        ImageView image = screen.get().findViewById(R.id.html5_qrcode_image);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        assertTrue(events.isEmpty());

        sso.scanLast();
        // Other tests' timers may post to the main looper too: step 3 s at a time until a poll answers.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(50);
        }
        assertTrue(events.toString(), events.get(0).matches("code 0 \\w+"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void backOnTheQrScreenReports20104OncePerSecond() {
        QRCodeAuthAccountActivity screen = Robolectric.buildActivity(QRCodeAuthAccountActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Arrays.asList("code 20104 "), events);
    }

    @Test
    public void receiverDeliversTheAuthCodeOrWithAuthType2TheTokens() throws Exception {
        Robolectric.buildContentProvider(AccountProvider.class).create("com.letv.account.userinfo");
        app.sendBroadcast(new Intent("com.letv.account_send_authcode"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code 0 tv-code"), events);

        events.clear();
        LetvAccountAuthSDK.authType = 2;
        LetvAccountAuthSDK.mGetAccessTokenCallback = (err, uid, at, rt) -> events.add(err + " " + uid + " " + at + " " + rt);
        app.sendBroadcast(new Intent("com.letv.account_send_authcode"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        waitFor(() -> !events.isEmpty());
        assertTrue(events.toString(), events.get(0).matches("0 \\d+ \\w+ \\w+"));

        events.clear();
        LetvAccountAuthSDK.mGetAccessTokenCallback = null;
        app.sendBroadcast(new Intent("com.quadatec.login.cancel").putExtra("errorCode", 20104));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code 20104 "), events);
    }

    @Test
    public void userInfoWithAnExpiredTokenRefreshesAndRetries() throws Exception {
        String[] tokens = new String[3];
        assertTrue(LetvAothSDKManager.GetAccessToken(app, "app1", "secret1", "phone-code", "app1://auth",
                (ok, err, uid, at, rt) -> { tokens[1] = at; tokens[2] = rt; tokens[0] = uid; }));
        waitFor(() -> tokens[0] != null);
        sso.expire(tokens[1]);
        LetvAccountAuthSDK.mGetUserInfoCallback = (err, info) -> events.add(err + " " + info.get("letv_uid") + " " + info.get("access_token"));

        String[] got = userInfo(tokens[0], tokens[1], tokens[2]).split(" ");
        assertEquals("0", got[0]);
        assertEquals(tokens[0], got[1]);
        assertNotEquals(tokens[1], got[2]);
        JSONObject record = new JSONObject(ConfigureManager.getInstance().loadAccountRecords(app));
        assertEquals(got[2], record.getString("access_token"));
        assertNotEquals(tokens[2], record.getString("refresh_token"));
        // The saved token is the one the server issued: it opens the info without a refresh.
        assertEquals("0 " + tokens[0] + " " + got[2], userInfo(tokens[0], got[2], tokens[2]));

        // Once it expires, the used-up refresh token is refused and the failure reported.
        sso.expire(got[2]);
        assertTrue(userInfo(tokens[0], got[2], tokens[2]).startsWith("20105 "));
    }

    private String userInfo(String uid, String accessToken, String refreshToken) throws InterruptedException {
        events.clear();
        GetUserInfoService.GetUserInfo(app, uid, accessToken, refreshToken);
        runStartedService();
        waitFor(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void entryCallsOfflineReturnFalseAndReport20101() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(LetvAothSDKManager.GetQRImageUrl(app, "app1", "secret1", (ok, err, key, url) -> events.add("queued")));
        LetvAccountAuthSDK.mGetUserInfoCallback = (err, info) -> events.add(err + " " + info.get("letv_uid"));
        assertFalse(LetvAothSDKManager.GetUserInfo(app, "app1", "1", "t", (ok, err, uid, n, at, a, b, c, d) -> events.add("queued")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code 20101 ", "20101 "), events);
    }

    /** Does the host's part: runs the service that the code started. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GetUserInfoService.class, started).create().startCommand(0, 1);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Does the system's part: its account app holds the auth code it made for app1. */
    public static class AccountProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"42", "tv user", "tv-code", "app1"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
