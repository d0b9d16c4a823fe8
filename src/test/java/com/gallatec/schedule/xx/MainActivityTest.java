/*
 * Drives MainActivity under Robolectric the way its page and the system would: through the
 * JavaScript bridges it registers on its WebView, key events, broadcasts and WebView client
 * callbacks. Static state in Consts outlives a single activity, so setUp resets it and binds the
 * music services before any activity is built. start() launches an activity and drains the main
 * looper; waitFor keeps draining it while background threads finish their network, file or timer
 * work. Loopback HTTP, HTTPS and FTP servers play the remote side, and tearDown stops them,
 * silences leftover timers and deletes the files the tests wrote.
 */
package com.gallatec.schedule.xx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.dangbei.pay.DangBeiPayActivity;
import com.gallatec.schedule.xx.interfaces.AnimMusicInterface;
import com.gallatec.schedule.xx.interfaces.BackGroundMusicInterface;
import com.gallatec.schedule.xx.interfaces.ClickMusicInterface;
import com.gallatec.schedule.xx.interfaces.GallatecInterface;
import com.gallatec.schedule.xx.interfaces.GallatecNetworkInterface;
import com.gallatec.schedule.xx.interfaces.GallatecPayInterface;
import com.gallatec.schedule.xx.interfaces.VideoInterface;
import com.gallatec.schedule.xx.lib.HuanPayActivity;
import com.gallatec.schedule.xx.util.Consts;
import com.gallatec.schedule.xx.util.DeviceUuidFactory;
import com.gallatec.schedule.xx.util.FileUtil;
import com.gallatec.schedule.xx.util.SPutil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.core.session.DefaultSession;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.core.socket.ServerSocketFactory;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ObrilorLoginServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's jobs through MainActivity and the bridges it registers, as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Read once when the class loads; start() writes it back before every launch, so each launch
     * begins from the same index URL whatever a test or earlier launch left in the static field.
     */
    private static final String INDEX = Consts.index_url;
    /**
     * A relative path, so it lives under the working directory; tearDown deletes the whole mnt
     * tree, which lets the log tests count files from zero.
     */
    private static final File LOG_DIR = new File("mnt/sdcard/edufound_log");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every server made by server(); tearDown stops each one so its port and threads do not leak
     * into later tests.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Each MainActivity a test builds, destroyed or not, so tearDown can reach the net-speed
     * handler of every one.
     */
    private final List<MainActivity> started = new ArrayList<>();
    /**
     * The controller and activity of the latest start(); js() reads its bridges from this
     * activity, so a second start() moves every later js() call to the new screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Consts keeps static fields that one test's activity changes, so the JS map, the debug and
     * network flags and the activity list are reset, and both music services are bound before any
     * activity asks for them.
     */
    @Before
    public void setUp() {
        Consts.js_map.clear();
        Consts.isDebug = false;
        Consts.mNetWorkIsOK = true;
        Consts.mActivity.clear();
        AppStart.host();
    }

    @After
    public void tearDown() {
        // The net-speed timer of each activity left undestroyed outlives the test: its next tick ends
        // its thread quietly instead of posting to the main looper in later tests.
        for (MainActivity each : started) {
            each.mNetworkHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                    // Drops this thread's report of the error, so the ThreadDeath below does not
                    // reach the default handler, which the app swaps for its crash logger once an
                    // activity starts.
                    Thread.currentThread().setUncaughtExceptionHandler((thread, ex) -> { });
                    // Thrown inside the timer thread's own send call, so it unwinds that thread
                    // rather than the test thread.
                    throw new ThreadDeath();
                }
            };
        }
        for (HttpServer server : servers) {
            // A delay of zero closes each server at once without waiting for open exchanges.
            server.stop(0);
        }
        // Removes the logs and SD files that FileUtil and the app wrote under mnt, so a file left
        // by one test never satisfies another test's assertion.
        FileUtil.RecursionDeleteFile(new File("mnt"));
    }

    /**
     * setup() runs create, start and resume, then idle() runs whatever those posted, so the
     * returned value is the URL the WebView last loaded after the screen settled; earlier
     * activities stay alive in started.
     */
    private String start() {
        Consts.index_url = INDEX;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        started.add(activity);
        idle();
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    /**
     * The caller's type argument picks the cast; a name registered with another class fails with
     * ClassCastException where the result is assigned, and an unknown name yields null.
     */
    @SuppressWarnings("unchecked")
    private <T> T js(String name) {
        return (T) shadowOf(activity.mWebView).getJavascriptInterface(name);
    }

    /**
     * Runs only the main-looper tasks due now; delayed tasks wait until the clock moves, which is
     * why the video tests call idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 10 s, draining the main looper before each check because
     * background threads hand their results to the main thread; a condition that turns true on the
     * third round returns after about 40 ms, and one that never does fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }

    private String server(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port and a backlog of 0 takes the system default;
        // binding to loopback keeps the server off other interfaces.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context receives every path, so one handler can branch on the path, as the
        // /fail case does.
        server.createContext("/", handler);
        server.start();
        servers.add(server);
        // The returned base URL uses the real bound port, so callers append a path such as /q.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // With HttpServer a length of 0 means a chunked body, which here simply ends empty; any
        // other length must match the bytes written next.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at end of stream; a 0 cannot occur with this non-empty
        // buffer.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Decodes once after all bytes are collected, so a multi-byte character split across two
        // reads still comes out whole.
        return out.toString("UTF-8");
    }

    /** The host's part for a screen started for a result: run it and hand its result back. */
    private void runForResult(Class<? extends Activity> screen) {
        // Takes and removes the oldest start-for-result the activity recorded; with none recorded
        // this is null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric does not launch started screens, so the screen is built from the very intent
        // the activity sent and run through setup, where it sets its result.
        ShadowActivity result = shadowOf(Robolectric.buildActivity(screen, started.intent).setup().get());
        // Delivers the screen's result code and intent to the activity as onActivityResult would,
        // and idle() runs whatever the activity posts in reply.
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        idle();
    }

    @Test
    public void startRestoresTheUserFromPrefsLoadsTheIndexAndRegistersTheBridges() {
        // A stored user wrapped under userInfo; its uid becomes the uuid parameter, giving
        // appCode, uuid and versionCode appended directly after the index URL.
        SPutil.setPrefString(app, Consts.sp_userInfoKey, "{\"userInfo\":{\"uid\":\"u-1\",\"stu_no\":\"s-1\"}}");
        assertEquals(INDEX + "appCode=YOUR_APP_ID&uuid=u-1&versionCode=1", start());
        assertTrue(js("gallatecJS") instanceof GallatecInterface);
        assertTrue(js("videoJS") instanceof VideoInterface);
        assertTrue(js("gallatecPay") instanceof GallatecPayInterface);
        assertTrue(js("gallatecNetwork") instanceof GallatecNetworkInterface);
        assertTrue(js("gallatecClickMusic") instanceof ClickMusicInterface);
        assertTrue(js("gallatecBGMusic") instanceof BackGroundMusicInterface);
        assertTrue(js("gallatecAnimMusic") instanceof AnimMusicInterface);
    }

    @Test
    public void aUrlExtraLoadsOnlyAPageOfTheIndexSiteAndEachStartAddsTheParamsOnce() {
        SPutil.setPrefString(app, Consts.sp_userInfoKey, "{\"userInfo\":{\"uid\":\"u-1\"}}");
        String params = "appCode=YOUR_APP_ID&uuid=u-1&versionCode=1";
        assertEquals(INDEX + params, start());
        String[][] cases = {
                {null, INDEX + params},
                {"https://www.schedule.example/course?", "https://www.schedule.example/course?" + params},
                {"https://other.example/page?", INDEX + params},
        };
        for (String[] each : cases) {
            // putExtra with a null value still adds the url key, so the null case tests an extra
            // that is present but empty.
            Intent launch = new Intent(app, MainActivity.class).putExtra("url", each[0]);
            MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            started.add(again);
            idle();
            assertEquals(each[1], shadowOf(again.mWebView).getLastLoadedUrl());
        }
    }

    @Test
    public void identityFallsBackToTheSdFileThenTheLegacyRecordThenTheDeviceUuid() throws Exception {
        String sdUser = "{\"userInfo\":{\"uid\":\"sd-1\"}}";
        FileUtil.saveToSD(Consts.SD_DATA_NAME, sdUser);
        assertTrue(start().contains("&uuid=sd-1&"));
        assertEquals(sdUser, SPutil.getPrefString(app, Consts.sp_userInfoKey, null));

        SPutil.clearRecourds(app, Consts.sp_name);
        // Deletes the SD copy so the second start cannot find the first source again.
        new File(Environment.getExternalStorageDirectory(), "edufound_data/" + Consts.SD_DATA_NAME).delete();
        // The legacy record is a query string with a leading ?, from which both uuid and stu_no
        // are taken.
        FileUtil.saveToSD("edufounddata.txt", "?uuid=old-1&stu_no=n-1");
        assertTrue(start().contains("&uuid=old-1&"));
        assertEquals("n-1", Consts.mUserData.userInfo.getStu_no());

        // Overwrites the record with one lacking the leading ?; that start neither uses it nor an
        // earlier source and ends on the device UUID.
        FileUtil.saveToSD("edufounddata.txt", "uuid=broken");
        assertTrue(start().contains("&uuid=" + DeviceUuidFactory.getUuid() + "&"));
    }

    @Test
    public void remoteKeysReachTheBoxEventHandlerAndTheDebugSequenceSwitchesDebug() {
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("javascript:boxEventHandler('key_down','KEY_DOWN')", shadowOf(activity.mWebView).getLastLoadedUrl());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:boxEventHandler('key_up','KEY_BACK')", shadowOf(activity.mWebView).getLastLoadedUrl());

        // Three MENU presses followed by DPAD_DOWN is the sequence that switches Consts.isDebug
        // on.
        for (int key : new int[]{KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN}) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertTrue(Consts.isDebug);
        // in debug a load error shows the error page but no report popup
        shadowOf(activity.mWebView).getWebViewClient().onReceivedError(activity.mWebView, -2, "offline", INDEX);
        assertEquals(View.VISIBLE, activity.mErrorImg.getVisibility());
        assertNull(activity.mPublicPopupWindow);
    }

    @Test
    public void userInfoSetByThePageIsBackAfterARestart() {
        start();
        this.<GallatecInterface>js("gallatecJS").setUserInfo("{\"uid\":\"u-9\",\"stu_no\":\"s-9\"}");
        controller.pause().stop().destroy();
        assertTrue(start().contains("&uuid=u-9&"));
        assertEquals("{\"userInfo\":{\"uid\":\"u-9\",\"stu_no\":\"s-9\"}}", this.<GallatecInterface>js("gallatecJS").getUserInfo());
    }

    @Test
    public void storageKeepsValuesAndStorageUrlAnswersTheDefaultKeyOrTheDefaultUrl() {
        start();
        GallatecInterface js = js("gallatecJS");
        js.setStorage("k", "v");
        assertEquals("v", js.getStorage("k"));
        assertEquals("http://default", js.storageUrl("http://base", "back", "http://default", "home"));
        assertEquals("http://base", js.getStorage("back"));
        js.setStorage("home", "http://home");
        assertEquals("http://home", js.storageUrl("http://base", "back", "http://default", "home"));
        js.clearStorage();
        assertNull(js.getStorage("k"));
    }

    @Test
    public void obrilorUserComesFromTheDeviceLoginAndChangingItLeadsThePageToPay() throws Exception {
        HttpsServer login = ObrilorLoginServer.start(false);
        try {
            Consts.mSDKHelper = null;
            Consts.mObrilorUser = null;
            start();
            GallatecInterface js = js("gallatecJS");
            waitFor(() -> !js.getObrilorUserInfo().isEmpty());
            js.changeObrilorUser("O1", "1", "9.9", "course", "C1", "1", "S1", "server");
            idle();
            AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(options).clickOnItem(options.getListView().getCount() - 1);
            waitFor(() -> "javascript:ObrilorOrderPay()".equals(shadowOf(activity.mWebView).getLastLoadedUrl()));
        } finally {
            // Stopped in finally because this server is not in servers and tearDown would not stop
            // it.
            login.stop(0);
        }
    }

    @Test
    public void requestGetsAndPostsToTheServerAndAnswersErrorsAsJson() throws Exception {
        String url = server(exchange -> {
            String body = read(exchange.getRequestBody());
            int status = exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200;
            reply(exchange, status, (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body)
                    .getBytes(StandardCharsets.UTF_8));
        });
        start();
        GallatecInterface js = js("gallatecJS");
        assertEquals("GET a=1&b=2 ", js.request("{\"url\":\"" + url + "/q\",\"method\":\"GET\",\"data\":\"a=1&b=2\"}"));
        assertEquals("POST null a=1&name=%E4%BD%A0", js.request("{\"url\":\"" + url + "/q\",\"method\":\"post\",\"data\":\"a=1&name=你\"}"));
        assertTrue(js.request("{\"url\":\"" + url + "/fail\",\"method\":\"get\",\"data\":\"\"}").startsWith("{'state': '500','msg': '"));
        assertEquals("{'state': '500','msg': '调用接口异常','data': []}", js.request("{\"url\":\"" + url + "\",\"method\":\"put\",\"data\":\"\"}"));
    }

    @Test
    public void upgradeDownloadsTheApkAndStartsTheInstaller() throws Exception {
        String url = server(exchange -> reply(exchange, 200, "APK".getBytes(StandardCharsets.UTF_8)));
        start();
        this.<GallatecInterface>js("gallatecJS").upgrade("{\"title\":\"v2\",\"type\":\"1\",\"context\":\"new\",\"download_url\":\"" + url + "/app.apk\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path points at the saved file, whose content must equal what the
        // server sent.
        assertEquals("APK", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void exitPopupGoesOnOrLeaves() {
        start();
        GallatecInterface js = js("gallatecJS");
        js.closeApp(1);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.schedule_exit_goon).performClick();
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());

        js.closeApp(1);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.schedule_exit_leave).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void toastShowsThePageTextAndGetPropertyReadsTheSystemProperty() {
        start();
        GallatecInterface js = js("gallatecJS");
        js.toast("hello");
        // The toast is posted to the main thread, so it exists only after idle().
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The value for a real system property is read back, so the default none is not used here.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), js.getProperty("ro.build.version.sdk", "none"));
    }

    @Test
    public void marqueeShowsThePushedText() {
        start();
        // The text is shown through the main thread, so the view is checked only after idle().
        this.<GallatecInterface>js("gallatecJS").marqueeText("notice");
        idle();
        assertEquals(View.VISIBLE, activity.autoScrollTextView.getVisibility());
        assertEquals("notice", activity.autoScrollTextView.getText().toString());
    }

    @Test
    public void netMonitorIsShownAndHidden() {
        start();
        // Show and hide each post to the main thread, hence idle() before each visibility check.
        GallatecNetworkInterface js = js("gallatecNetwork");
        js.showInternerMonitor();
        idle();
        assertEquals(View.VISIBLE, activity.internerView.getVisibility());
        js.hideInternerMonitor();
        idle();
        assertEquals(View.GONE, activity.internerView.getVisibility());
    }

    @Test
    public void theNetSpeedTimerEndsWithTheScreen() throws Exception {
        start();
        controller.pause().stop().destroy();
        CountDownLatch tick = new CountDownLatch(1);
        activity.mNetworkHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                tick.countDown();
                return true;
            }
        };
        assertFalse(tick.await(2500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void musicBridgesPlayTheirSounds() {
        start();
        ClickMusicInterface click = js("gallatecClickMusic");
        click.start();
        assertTrue(shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(click, "soundPool")).wasResourcePlayed(R.raw.click_music));

        BackGroundMusicInterface bg = js("gallatecBGMusic");
        android.media.MediaPlayer bgPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(bg, "mBGServices"), "mBGSound");
        bg.start();
        assertTrue(bgPlayer.isPlaying());
        bg.pause();
        assertFalse(bgPlayer.isPlaying());

        AnimMusicInterface anim = js("gallatecAnimMusic");
        android.media.MediaPlayer animPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(anim, "mAMServices"), "mAnimSound");
        // The animation sound needs its URL set before start, or there is nothing to play.
        anim.setAMUrl("http://127.0.0.1/anim.mp3");
        anim.start();
        assertTrue(animPlayer.isPlaying());
        anim.stop();
        assertFalse(animPlayer.isPlaying());
    }

    @Test
    public void musicBridgesCalledBeforeTheirServicesConnectDoNothing() {
        Consts.index_url = INDEX;
        controller = Robolectric.buildActivity(MainActivity.class).create();
        started.add(activity = controller.get());
        BackGroundMusicInterface bg = js("gallatecBGMusic");
        AnimMusicInterface anim = js("gallatecAnimMusic");
        bg.start();
        bg.pause();
        anim.setAMUrl("http://127.0.0.1/anim.mp3");
        anim.start();
        anim.pause();
        anim.stop();
        idle();
        bg.start();
        assertTrue(ReflectionHelpers.<android.media.MediaPlayer>getField(ReflectionHelpers.getField(bg, "mBGServices"), "mBGSound").isPlaying());
    }

    @Test
    public void embeddedVideoPlaysPausesZoomsEndsAndCloses() {
        start();
        VideoInterface js = js("videoJS");
        js.play("{\"videoUrl\":\"http://127.0.0.1/v.mp4\",\"isFullScreen\":0,\"video_x\":10,\"video_y\":20,\"video_width\":320,\"video_height\":180}");
        js.start();
        idle();
        assertEquals(View.VISIBLE, activity.mVideoFrame.getVisibility());
        assertEquals(320, activity.mVideoFrame.getLayoutParams().width);
        assertTrue(js.isPlaying());

        js.pause();
        idle();
        assertFalse(js.isPlaying());
        assertEquals(View.VISIBLE, activity.mVideoStatusImg.getVisibility());

        js.zoom();
        idle();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, activity.mVideoFrame.getLayoutParams().width);
        assertTrue(js.isPlaying());
        assertEquals(10000, js.getDuration());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(js.isVideoEnd());
        js.close();
        idle();
        assertEquals(View.GONE, activity.mVideoFrame.getVisibility());
        assertFalse(js.isPlaying());
        Handler loops = ReflectionHelpers.getField(activity.mVideoView, "mVideoHandler");
        assertFalse(loops.hasMessages(1) || loops.hasMessages(4));
    }

    @Test
    public void fullScreenPlayPlaysTheUrlInPlayerActivityUntilTheEnd() {
        start();
        this.<VideoInterface>js("videoJS").fullScreenPlay("http://127.0.0.1/full.mp4");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = screen.get();
        idle();
        assertTrue(player.mVideoView.isPlaying());
        assertEquals("00:10", player.mDuration.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(player.isFinishing());
        Handler loops = player.videoHandler;
        // After destroy no timer, loading or buffer message may stay queued, and the view's media
        // player is released to null.
        screen.pause().stop().destroy();
        assertFalse(loops.hasMessages(player.PLAYER_SET_TIME) || loops.hasMessages(player.PLAYER_LOADING)
                || loops.hasMessages(player.PLAYER_SET_BUFFER));
        assertNull(ReflectionHelpers.getField(player.mVideoView, "mMediaPlayer"));
    }

    @Test
    public void holdingBackClosesThePreparedFullScreenPlayer() {
        start();
        this.<VideoInterface>js("videoJS").fullScreenPlay("http://127.0.0.1/full.mp4");
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        PlayerActivity player = screen.get();
        idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, SystemClock.uptimeMillis(), 1)));
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(player.mVideoView.isPlaying());
    }

    @Test
    public void everyPayVendorEndsInTheFailedToast() throws Exception {
        // The order URL points at a loopback server that answers any request with an order whose
        // code echoes pay_code.
        Consts.skyworth_order_url = server(exchange -> {
            // The regex swaps the whole body for the pay_code value, so a body such as
            // a=1&pay_code=P1&b=2 becomes P1; a body without pay_code stays unchanged.
            String code = read(exchange.getRequestBody()).replaceAll(".*pay_code=([^&]*).*", "$1");
            reply(exchange, 200, ("{\"status\":\"1\",\"callbackUrl\":\"http://127.0.0.1/notify\",\"data\":{\"codes\":\"SO-"
                    + code + "\",\"names\":\"course\",\"price\":\"9.9\"}}").getBytes(StandardCharsets.UTF_8));
        }) + "/order";
        start();
        GallatecPayInterface pay = js("gallatecPay");
        // Every vendor is driven until it ends in the failed toast; the two that open their own
        // screen for a result have that screen run and its result handed back.
        Runnable[] vendors = {
                () -> pay.SkyWorthPay("user", "P1", "1"),
                () -> pay.SofaPay("T1", "course", 1, "9.9", "x"),
                () -> pay.AliPay("user", "pw", "course", "9.9", "c", "http://127.0.0.1/n", "pid", "json"),
                () -> pay.XiaoMiPay("1001", "O1", "course", 990L, "desc", "x"),
                () -> pay.LeTvPay("O2", "P2", "course", "9.9"),
                () -> pay.HisensePay("T3", "course", "9.9"),
                () -> pay.ObrilorPay("O4", "1", "9.9", "course", "C4", "1", "S1", "server"),
                () -> pay.BestPay("app", "T5", "key", "p"),
                () -> {
                    pay.DangBeiPay("D6", "course", "http://127.0.0.1/i", "d", "user", "course", "1");
                    runForResult(DangBeiPayActivity.class);
                },
                () -> {
                    pay.HuanPay("course", "1", "9.9", "H7", "http://127.0.0.1/n");
                    runForResult(HuanPayActivity.class);
                },
        };
        for (Runnable vendor : vendors) {
            // Cleared first so a toast from the previous vendor cannot satisfy the wait.
            ShadowToast.reset();
            vendor.run();
            waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void errorPopupWritesTheLogAndUploadsItToTheFtpServer() throws Exception {
        // Every socket the FTP server opens, control and data, binds to loopback with a backlog of
        // 50.
        ServerSocketFactory loopback = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        FakeFtpServer ftp = new FakeFtpServer() {
            {
                serverSocketFactory = loopback;
            }

            @Override
            protected Session createSession(Socket socket) {
                // The session asks this map for a handler on each command; get forwards to the
                // server's own handlers, so the session answers with exactly what the server has
                // configured.
                return new DefaultSession(socket, new HashMap<Object, Object>() {
                    @Override
                    public Object get(Object name) {
                        return getCommandHandler((String) name);
                    }
                }) {
                    {
                        serverSocketFactory = loopback;
                    }
                };
            }
        };
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        ftp.setFileSystem(files);
        ftp.addUserAccount(new UserAccount("user", "pw", "/"));
        // Port 0 picks a free port; its real number is read only after isStarted turns true.
        ftp.setServerControlPort(0);
        ftp.start();
        CountDownLatch exited = new CountDownLatch(1);
        try {
            waitFor(ftp::isStarted);
            Consts.FTP_HOST = "127.0.0.1";
            Consts.FTP_PORT = ftp.getServerControlPort();
            Consts.FTP_USER = "user";
            Consts.FTP_PASSWORD = "pw";
            start();
            // Mounted storage lets the log be written; with debug off, the load error then opens
            // the report popup.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(activity.mWebView).getWebViewClient().onReceivedError(activity.mWebView, -2, "offline", INDEX);
            // The exit button ends in System.exit, which would stop the test JVM; this manager
            // allows every other check, and on exit counts the latch down and throws so the JVM
            // stays up.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    exited.countDown();
                    throw new SecurityException("exit " + status);
                }
            });
            activity.mPublicPopupWindow.getContentView().findViewById(R.id.dialog_exit).performClick();
            assertTrue(exited.await(10, TimeUnit.SECONDS));
        } finally {
            // Removed in finally so a failed assertion cannot leave exits blocked for later tests.
            System.setSecurityManager(null);
            ftp.stop();
        }
        assertTrue(activity.isFinishing());
        File[] logs = LOG_DIR.listFiles();
        // Only the log written by this error may exist, since tearDown removed the previous ones.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("errorCode:-2") && log.contains("description:offline"));
        // The uploaded name joins today's date and the app code, so the name a run computes
        // matches the upload of that day.
        String name = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_YOUR_APP_ID_.log";
        FileEntry uploaded = (FileEntry) files.getEntry("/logs/android/" + name);
        assertNotNull(uploaded);
        assertEquals(log, read(uploaded.createInputStream()));
    }

    @Test
    public void homeKeyClosesTheAppAndNetworkChangesAreKept() {
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(Consts.mNetWorkIsOK);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(Consts.mNetWorkIsOK);
    }

    @Test
    public void crashHandlerWritesTheCrashLogThenHandsOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
            LOG_DIR.mkdirs();
            new File(LOG_DIR, "old1.log").createNewFile();
            new File(LOG_DIR, "old2.log").createNewFile();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            start();
            // Starting the app clears the old log files, so before the crash the folder no longer
            // holds old1.
            assertFalse(new File(LOG_DIR, "old1.log").exists());

            IllegalStateException crash = new IllegalStateException("boom");
            // This is now the handler the app installed at start, which wraps the recorder set
            // above.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            File[] logs = LOG_DIR.listFiles();
            // One file means both old logs are gone and only the crash log remains.
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: boom"));
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
