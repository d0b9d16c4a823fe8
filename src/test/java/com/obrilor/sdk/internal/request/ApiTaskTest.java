/*
 * Checks that a HardwareLoginTask request fails through its callback when the HTTPS server answers
 * status 200 with a body that is empty or is an HTML page. The empty reply is expected to give
 * -1002 and the HTML page -1000, in that order.
 */
package com.obrilor.sdk.internal.request;

import static org.junit.Assert.assertEquals;

import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.internal.ResultCallback;
import com.obrilor.sdk.internal.entity.result.ApiResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {

    @Test
    public void emptyReplyAndReplyThatIsNotJsonFail() throws Exception {
        FunSdkHelper.getInstance().testDebug(true);
        // A one-element array lets the handler, which may only capture effectively final
        // variables, read the body that the test swaps in between the two requests.
        final String[] reply = {""};
        final List<Integer> codes = new ArrayList<Integer>();
        ResultCallback<ApiResult> callback = new ResultCallback<ApiResult>() {
            // Both callbacks append to one list, so its order shows which request gave which code,
            // and success codes would show up too.
            public void onSuccess(ApiResult result) { codes.add(result.code); }
            public void onFailure(int code, String message) { codes.add(code); }
        };
        HttpsServer server = StandInServer.start(new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.reply(exchange, 200, "text/html", reply[0].getBytes(StandardCharsets.UTF_8));
            }
        });
        try {
            new HardwareLoginTask(RuntimeEnvironment.getApplication(), callback).runRequest();
            reply[0] = "<html>busy</html>";
            new HardwareLoginTask(RuntimeEnvironment.getApplication(), callback).runRequest();
        } finally {
            server.stop(0);
        }
        // Asserting right after the calls relies on each runRequest having called back before it
        // returns.
        assertEquals("[-1002, -1000]", codes.toString());
    }
}
