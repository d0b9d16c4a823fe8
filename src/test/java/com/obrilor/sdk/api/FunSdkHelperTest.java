/*
 * Exercises the helper singleton's init, login chooser and pay entry, with AsyncTask work run
 * inline and results delivered by idling the main looper. Callbacks append short strings to one
 * list, so each test asserts the whole sequence and a repeated callback would show.
 * testDebug(false) leads to the unsupported-platform and release-build paths seen below, and the
 * flag is reset to true before and after each test because the helper instance outlives tests.
 * Account state goes through AccountStore.INSTANCE, whose token and current account are read back
 * to see which login the SDK will use.
 */
package com.obrilor.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;
import com.obrilor.sdk.internal.AccountStore;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import standin.ObrilorLoginServer;

@RunWith(RobolectricTestRunner.class)
public class FunSdkHelperTest {

    /**
     * Every callback, in the order it arrived.
     */
    private final List<String> answers = new ArrayList<String>();
    private final FunSdkHelper helper = FunSdkHelper.getInstance();
    private HttpsServer server;

    private final IFunInitCallback initCallback = new IFunInitCallback() {
        public void onInitSuccess(String userId) { answers.add("init " + userId.length()); }
        public void onInitFailed(int code, String message) { answers.add("failed " + code + " " + message); }
    };

    private final IFunLoginCallback loginCallback = new IFunLoginCallback() {
        public void onLoginSuccess(GameAccount account) { answers.add("login " + account.accountName); }
        public void onLoginFailed(int code, String message) { answers.add("failed " + code); }
        public void onLoginCancel(int code) { answers.add("cancel " + code); }
    };

    @Before
    public void setUp() {
        helper.testDebug(true);
        // Runs each AsyncTask body synchronously on the calling thread, so only main-looper
        // delivery remains and one idle finishes it.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable command) { command.run(); }
        });
    }

    @After
    public void tearDown() {
        // The helper is a singleton, so a debug flag changed by a test is restored for the next
        // one.
        helper.testDebug(true);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void initLogsTheDeviceInAndMakesItTheDefaultAccount() throws Exception {
        server = ObrilorLoginServer.start(false);
        helper.funInit(RuntimeEnvironment.getApplication(), initCallback);
        shadowOf(Looper.getMainLooper()).idle();
        // One success whose user id is 12 characters long.
        assertEquals("[init 12]", answers.toString());
        // The server's token (a UUID here), not the user name, is the one kept for the user.
        assertEquals(36, AccountStore.INSTANCE.getToken(RuntimeEnvironment.getApplication()).length());
        // The page gets the device account, whose name is hidden.
        assertEquals("{\"accountType\":0}", new Gson().toJson(helper.funGetDefAccount()));
    }

    @Test
    public void initWithTheServerRefusingFails() throws Exception {
        server = ObrilorLoginServer.start(true);
        helper.funInit(RuntimeEnvironment.getApplication(), initCallback);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal's code and message are passed through to onInitFailed.
        assertEquals("[failed 403 hardware code refused]", answers.toString());
    }

    @Test
    public void initOffTheVendorsPlatformFailsOnce() {
        helper.testDebug(false);
        helper.funInit(RuntimeEnvironment.getApplication(), initCallback);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one failure callback, with no success after it.
        assertEquals("[failed -1007 fun sdk can not run on unsupported platform.]", answers.toString());
    }

    @Test
    public void aReleaseBuildKeepsTheTokenOutOfTheSystemSettings() {
        helper.testDebug(false);
        JSONObject info = new JSONObject();
        info.put("accountName", "carol");
        info.put("accountType", 1);
        info.put("token", "t-carol");
        AccountStore.INSTANCE.saveAccount(RuntimeEnvironment.getApplication(), "carol", info);
        // Nothing is written to the system settings under the account name, yet the store still
        // finds the token.
        assertNull(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), "carol"));
        assertEquals("t-carol", AccountStore.INSTANCE.findAccountByName(RuntimeEnvironment.getApplication(), "carol").token);
    }

    @Test
    public void loginOptionsChooseAKeptAccountOrCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String name : new String[] {"alice", "bob"}) {
            JSONObject info = new JSONObject();
            info.put("accountName", name);
            info.put("accountType", 1);
            info.put("token", "t-" + name);
            AccountStore.INSTANCE.saveAccount(activity, name, info);
        }
        // A device login whose token must not be the one picked below.
        AccountStore.INSTANCE.setUserInfo("device", "t-device");

        helper.funShowLoginOptions(activity, loginCallback);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is the first saved account, alice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", AccountStore.INSTANCE.getCurrentAccount(activity).getAccountName());
        // The pay entry hands billing this token: the chosen account's, not the device login's.
        assertEquals("t-alice", AccountStore.INSTANCE.getToken(activity));

        helper.funShowLoginOptions(activity, loginCallback);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Three rows: the two saved accounts and one further entry.
        assertEquals(3, dialog.getListView().getCount());
        // Backing out of the chooser reports cancel with -1006, after the earlier login callback.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[login alice, cancel -1006]", answers.toString());
    }

    @Test
    public void payAnswersUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The order callback must receive this same object, not a copy.
        PayOrderData order = new PayOrderData("o1", "1", "9.90", "course", "c1", "1", "s1", "server");
        final List<PayOrderData> created = new ArrayList<PayOrderData>();
        helper.funPay(activity, order, new IFunPayOrderCallback() {
            public void onOrderCreated(PayOrderData data) { created.add(data); }
        }, new IFunPayResultCallback() {
            public void onPaySuccess(PayOrderData data) { answers.add("paid"); }
            public void onPayFailed(int code, String message) { answers.add("unpaid " + code); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(order, created.get(0));
        // The result callback reports not paid with -1008, and success is never reported.
        assertEquals("[unpaid -1008]", answers.toString());
    }
}
