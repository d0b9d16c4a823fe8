/*
 * Stand-in: not a vendor's code. The obrilor SDK's login server (the device login of
 * HardwareLoginTask: GET https://login.example/api/account/login?hardware_code=MAC&app_code=APP),
 * on 127.0.0.1:443 through StandInServer. It signs in any well-formed hardware code (a MAC
 * address) with a user id made from it and a fresh token; a test can start it refusing.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class ObrilorLoginServer {

    private static final String HARDWARE_CODE = "([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}";

    private ObrilorLoginServer() {
    }

    /** Serves the login until stop(0); a refusing server signs no one in. */
    public static HttpsServer start(final boolean refuse) throws IOException {
        return StandInServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"/api/account/login".equals(exchange.getRequestURI().getPath())) {
                    StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                Map<String, String> params = StandInServer.params(exchange);
                String hardwareCode = params.get("hardware_code");
                String appCode = params.get("app_code");
                JSONObject json = new JSONObject();
                if (refuse || hardwareCode == null || !hardwareCode.matches(HARDWARE_CODE)
                        || appCode == null || appCode.isEmpty()) {
                    json.put("code", 403);
                    json.put("retCode", 403);
                    json.put("retMsg", "hardware code refused");
                } else {
                    String userId = hardwareCode.replace(":", "").toLowerCase();
                    json.put("code", 200);
                    json.put("user_name", "tv_" + userId);
                    json.put("user_id", userId);
                    json.put("token", UUID.randomUUID().toString());
                }
                StandInServer.reply(exchange, json.toJSONString());
            }
        });
    }
}
