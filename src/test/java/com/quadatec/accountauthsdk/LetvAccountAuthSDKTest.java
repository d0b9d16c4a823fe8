/*
 * Robolectric tests drive the Letv account-auth SDK against a local SSO server and a test content
 * provider: the QR screen's polling across its lifecycle, the back key, the auth-code broadcasts,
 * GetUserInfoService's token refresh, the HTTP transport's retry and calls made while offline.
 * Each SDK callback writes a formatted string to one shared events list, and the tests assert on
 * those strings. The SDK's configuration and callbacks are static, so setUp resets all of them and
 * starts a fresh server before every test. Work that the SDK leaves to the host or to background
 * threads is pushed along by idling the main looper, running started services by hand and polling
 * with waitFor.
 */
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
import com.quadatec.accountauthsdk.transport.HttpTransport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.LetvSsoServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LetvAccountAuthSDKTest {
    /**
     * Synchronized because SDK callbacks can add to it from other threads while the test thread
     * reads it.
     */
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
        // With error 0 and code "tv-code" this records "code 0 tv-code"; a report with an empty
        // code ends in a bare trailing space, as in "code 20104 ".
        LetvAccountAuthSDK.mGetAuthCodeCallback = (err, code) -> events.add("code " + err + " " + code);
        // The other callbacks are cleared so that one set by an earlier test does not record into
        // this test's events.
        LetvAccountAuthSDK.mGetAccessTokenCallback = null;
        LetvAccountAuthSDK.mRefreshTokenCallback = null;
        LetvAccountAuthSDK.mGetUserInfoCallback = null;
        // Each test gets its own server, and tearDown stops it.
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
        // The image only appears once the code has been fetched from the server, so the test waits
        // for it before checking its size.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Steps the main looper's clock by 3 s, the step this test uses to let a poll happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Polling must still be scheduled after an unanswered check, and nothing may be delivered
        // before the scan.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        assertTrue(events.isEmpty());

        // The server marks its most recently issued code as scanned, and the next poll should pick
        // that up.
        sso.scanLast();
        // Other tests' timers may post to the main looper too: step 3 s at a time until a poll answers.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(50);
        }
        assertTrue(events.toString(), events.get(0).matches("code 0 \\w+"));
        // After delivering the code, the screen closes itself.
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aQrCheckAnsweredAfterTheScreenIsLeftPollsNoMoreUntilItResumes() throws Exception {
        ActivityController<QRCodeAuthAccountActivity> screen = Robolectric.buildActivity(QRCodeAuthAccountActivity.class).setup();
        ImageView image = screen.get().findViewById(R.id.html5_qrcode_image);
        waitFor(() -> image.getDrawable() != null);
        // From here the test runs the SDK's tasks itself, to know when a check has answered.
        PausedExecutorService tasks = new PausedExecutorService();
        // From here on, AsyncTasks wait in this executor until runAll, so the test decides when
        // each check answers.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The user leaves while the check is out; it answers "not scanned", then the phone scans.
        screen.pause().stop();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        sso.scanLast();
        // Five 3-second steps with every task run: no event may arrive, which shows that no poll
        // was made while the screen was stopped, even though the code is now scanned.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            tasks.runAll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.isEmpty());

        // Back on the screen, a new code is shown and polled.
        screen.restart().start().resume();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        sso.scanLast();
        for (int i = 0; i < 5 && events.isEmpty(); i++) {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertTrue(events.toString(), events.get(0).matches("code 0 \\w+"));
    }

    @Test
    public void backOnTheQrScreenReports20104OncePerSecond() {
        QRCodeAuthAccountActivity screen = Robolectric.buildActivity(QRCodeAuthAccountActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two presses with no time between them must give a single report.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Arrays.asList("code 20104 "), events);
    }

    @Test
    public void receiverDeliversTheAuthCodeOrWithAuthType2TheTokens() throws Exception {
        // Registers the test provider under the authority the receiver queries, so the receiver
        // reads the row holding "tv-code".
        Robolectric.buildContentProvider(AccountProvider.class).create("com.letv.account.userinfo");
        app.sendBroadcast(new Intent("com.letv.account_send_authcode"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code 0 tv-code"), events);

        events.clear();
        // With auth type 2 the receiver starts the service to exchange the code, so the test runs
        // that service and waits for the token callback.
        LetvAccountAuthSDK.authType = 2;
        LetvAccountAuthSDK.mGetAccessTokenCallback = (err, uid, at, rt) -> events.add(err + " " + uid + " " + at + " " + rt);
        app.sendBroadcast(new Intent("com.letv.account_send_authcode"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        waitFor(() -> !events.isEmpty());
        // The expected shape is error 0, a numeric uid, then the access and refresh tokens.
        assertTrue(events.toString(), events.get(0).matches("0 \\d+ \\w+ \\w+"));

        events.clear();
        LetvAccountAuthSDK.mGetAccessTokenCallback = null;
        // A cancel broadcast's errorCode reaches the auth-code callback with an empty code.
        app.sendBroadcast(new Intent("com.quadatec.login.cancel").putExtra("errorCode", 20104));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code 20104 "), events);
    }

    @Test
    public void userInfoWithAnExpiredTokenRefreshesAndRetries() throws Exception {
        String[] tokens = signIn();
        sso.expire(tokens[1]);
        // Records the error, then the uid and access token from the returned info.
        LetvAccountAuthSDK.mGetUserInfoCallback = (err, info) -> events.add(err + " " + info.get("letv_uid") + " " + info.get("access_token"));

        String[] got = userInfo(tokens[0], tokens[1], tokens[2]).split(" ");
        assertEquals("0", got[0]);
        assertEquals(tokens[0], got[1]);
        // The service had to refresh: the uid is unchanged but the access token is new.
        assertNotEquals(tokens[1], got[2]);
        // The refreshed pair is also saved in ConfigureManager's account record.
        JSONObject record = new JSONObject(ConfigureManager.getInstance().loadAccountRecords(app));
        assertEquals(got[2], record.getString("access_token"));
        assertNotEquals(tokens[2], record.getString("refresh_token"));
        // The saved token is the one the server issued: it opens the info without a refresh.
        assertEquals("0 " + tokens[0] + " " + got[2], userInfo(tokens[0], got[2], tokens[2]));

        // Once it expires, the used-up refresh token is refused and the failure reported.
        sso.expire(got[2]);
        // The old refresh token was spent by the earlier refresh, so the server refuses it and
        // 20105 is reported.
        assertTrue(userInfo(tokens[0], got[2], tokens[2]).startsWith("20105 "));
    }

    @Test
    public void afterAnExplicitRefreshAUserInfoRequestFetchesTheInfoAndHearsOfAFailedRefresh() throws Exception {
        String[] tokens = signIn();
        LetvAccountAuthSDK.mRefreshTokenCallback = (err, uid, at, rt) -> events.add("refreshed " + err + " " + rt);
        LetvAccountAuthSDK.mGetUserInfoCallback = (err, info) -> events.add(err + " " + info.get("letv_uid"));

        GetUserInfoService.RefreshToken(app, tokens[2], tokens[0]);
        // The service is built from the intent that RefreshToken started, and that one instance
        // then receives the later requests.
        ServiceController<GetUserInfoService> service =
                Robolectric.buildService(GetUserInfoService.class, shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        waitFor(() -> !events.isEmpty());
        assertTrue(events.toString(), events.get(0).matches("refreshed 0 \\w+"));
        // Takes the new refresh token, the third word of "refreshed 0 <token>".
        String refreshToken = events.get(0).split(" ")[2];

        // The same service then gets a user-info request with the old, expired access token.
        sso.expire(tokens[1]);
        events.clear();
        GetUserInfoService.GetUserInfo(app, tokens[0], tokens[1], refreshToken);
        // withIntent hands the next started intent to the running instance, and each command gets
        // a new start id.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor(() -> !events.isEmpty());
        assertEquals("0 " + tokens[0], events.get(0));

        // Its refresh token is used up now: the failed refresh is the user-info request's answer.
        events.clear();
        // The same refresh token again, now used up: the refresh fails and its 20105 becomes this
        // request's answer.
        GetUserInfoService.GetUserInfo(app, tokens[0], tokens[1], refreshToken);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        waitFor(() -> !events.isEmpty());
        assertEquals("20105 " + tokens[0], events.get(0));
        service.destroy();
    }

    @Test
    public void transportSendsItsUserAgentAndEncodedValuesAndKeepsARetrysJsonAnswer() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The first answer is a busy page, not JSON; the retry gets JSON.
        server.createContext("/", exchange -> StandInServer.reply(exchange, requests.incrementAndGet() == 1 ? "<html>busy</html>"
                : "{\"status\":1,\"ua\":" + JSONObject.quote(exchange.getRequestHeaders().getFirst("User-Agent"))
                + ",\"nickname\":" + JSONObject.quote(StandInServer.params(exchange).get("nickname")) + "}"));
        server.start();
        try {
            HttpTransport transport = new HttpTransport("http://127.0.0.1:" + server.getAddress().getPort() + "/oauthopen/userbasic",
                    new ArrayList<String>(Arrays.asList("127.0.0.1")), "127.0.0.1");
            transport.setUA("LetvTV/1.0");
            transport.setParam("nickname", "tv user & co");
            transport.doGet();
            // Two requests show that the transport retried once after the HTML reply, and the
            // assertions below read the JSON that the retry got.
            assertEquals(2, requests.get());
            assertEquals(1, transport.getIntResponse("status"));
            assertEquals("LetvTV/1.0", transport.getStrResponse("ua"));
            // The spaces and "&" come back intact, so the transport encoded the value and the
            // server decoded it.
            assertEquals("tv user & co", transport.getStrResponse("nickname"));
        } finally {
            server.stop(0);
        }
    }

    /** Signs in with a phone's code: {uid, access token, refresh token}. */
    private String[] signIn() throws InterruptedException {
        String[] tokens = new String[3];
        assertTrue(LetvAothSDKManager.GetAccessToken(app, "app1", "secret1", "phone-code", "app1://auth",
                (ok, err, uid, at, rt) -> { tokens[1] = at; tokens[2] = rt; tokens[0] = uid; }));
        waitFor(() -> tokens[0] != null);
        return tokens;
    }

    /**
     * Starts a user-info request, runs the service it started and returns the first recorded
     * event, "<error> <uid> <access token>".
     */
    private String userInfo(String uid, String accessToken, String refreshToken) throws InterruptedException {
        events.clear();
        GetUserInfoService.GetUserInfo(app, uid, accessToken, refreshToken);
        runStartedService();
        waitFor(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void entryCallsOfflineReturnFalseAndReport20101() {
        // With no active network the SDK is offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The entry call returns false and never calls its own callback; the failure goes to the
        // static auth-code callback instead.
        assertFalse(LetvAothSDKManager.GetQRImageUrl(app, "app1", "secret1", (ok, err, key, url) -> events.add("queued")));
        LetvAccountAuthSDK.mGetUserInfoCallback = (err, info) -> events.add(err + " " + info.get("letv_uid"));
        assertFalse(LetvAothSDKManager.GetUserInfo(app, "app1", "1", "t", (ok, err, uid, n, at, a, b, c, d) -> events.add("queued")));
        // Both reports are posted to the main looper, so they only show up after idle, in the
        // order the calls were made.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code 20101 ", "20101 "), events);
    }

    /** Does the host's part: runs the service that the code started. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Start id 1 fits because each call builds a new service instance.
        Robolectric.buildService(GetUserInfoService.class, started).create().startCommand(0, 1);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idle plus 20 ms sleep give at least 10 s of waiting, and the
        // assertion fails the test if the condition never holds.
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
            // The row's four values fill the caller's projection columns in order, so "tv-code"
            // arrives as the auth code only if the code is the third column asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"42", "tv user", "tv-code", "app1"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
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
