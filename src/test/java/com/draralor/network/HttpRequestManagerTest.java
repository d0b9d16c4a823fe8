/*
 * Tests HttpRequestManager against a test HTTPS server that echoes each request's method,
 * Content-Type, User-Agent and body. One test checks that a form POST is encoded and answered on
 * the main looper whatever thread made the request; the other checks that cancel suppresses both
 * callbacks. The main looper runs posted work only when a test idles it.
 */
package com.draralor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draralor.utils.Profile;

import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {
    /**
     * Opened by the server when a /slow request arrives, so the cancel test knows the request is
     * in flight.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    /**
     * Holds a /slow reply until the test opens it, at most 10 seconds; tearDown opens it too so a
     * waiting handler can finish.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpsServer server;

    /** Records what reached the callback, and on which thread. */
    private static class Result implements IHttpRequest.IHttpRequestCallBack {
        String data;
        String failure;
        Thread thread;

        @Override
        public void onSuccess(HttpRequestManager manager) {
            // The recorded thread lets the first test check that delivery happens on the main
            // looper's thread.
            data = manager.getDataString();
            thread = Thread.currentThread();
        }

        @Override
        public void onFailed(String failReason, int responseCode, String responseMessage) {
            failure = failReason;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(exchange -> {
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                arrived.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            // The reply text is method, Content-Type, User-Agent and body joined by spaces; an
            // absent header appears as null.
            StandInServer.reply(exchange, 200, "text/plain", (exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("User-Agent") + " "
                    + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8));
        });
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void postsTheFormAndAnswersOnTheMainLooperFromAnyThread() throws Exception {
        // The second argument is what the echo shows as User-Agent in the assertion below.
        Profile.initProfile("test", "TV_X1/A1 SN01", RuntimeEnvironment.getApplication(), "s", "i", 1, 1);
        final HttpIntent intent = new HttpIntent("https://api.tvpay.example/echo");
        intent.putExtra("method", "POST");
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", "13800000000");
        params.put("name", "张 三&");
        intent.setParams(params);
        intent.setHeaders(Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded"));
        final Result result = new Result();
        // Calling from a plain background thread, not the main one, shows that delivery is moved
        // to the main looper.
        Thread caller = new Thread(() -> new HttpRequestManager().request(intent, result));
        caller.start();
        caller.join();

        awaitPosted();
        // The answer is posted but has not yet run, since the main looper has not been idled.
        assertNull(result.data);
        shadowOf(Looper.getMainLooper()).idle();
        // Worked encoding: 张 is E5 BC A0 in UTF-8, the space becomes +, 三 is E4 B8 89 and &
        // becomes %26.
        assertEquals("POST application/x-www-form-urlencoded TV_X1/A1 SN01 "
                + "mobile=13800000000&name=%E5%BC%A0+%E4%B8%89%26", result.data);
        assertSame(Looper.getMainLooper().getThread(), result.thread);
    }

    @Test
    public void cancelStopsTheRequestAndItsCallback() throws Exception {
        HttpRequestManager manager = new HttpRequestManager();
        Result result = new Result();
        manager.request(new HttpIntent("https://api.tvpay.example/slow"), result);
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // Cancel comes while the server still holds the reply, so the answer arrives only after
        // it.
        manager.cancel();
        release.countDown();

        awaitPosted();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.data);
        assertNull(result.failure);
    }

    /** Waits until the requests' threads have posted their answers to the main looper. */
    private static void awaitPosted() throws InterruptedException {
        // Matches worker threads by the name HttpRequestManager; a thread that has already ended
        // is not listed, so nothing is waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("HttpRequestManager".equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }
}
