/*
 * Stand-in: not a vendor's code. Stands in for the vendor's app pay billing services on
 * https://pay.apppay.example that com.lanvezo.ott.pay.apppay calls: /sign signs the parameters it
 * is sent (a SHA-256 of them), /short gives a short link /s/<code> computed from the "origin" URL,
 * and /report takes the pay reports. It never reports an order paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public final class AppPayStandIn implements HttpHandler {

    public static HttpsServer start() throws IOException {
        return StandInServer.start(new AppPayStandIn());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = StandInServer.params(exchange);
        if (path.equals("/sign")) {
            if (isEmpty(params.get("client_code")) || isEmpty(params.get("biz_trade_no"))) {
                StandInServer.reply(exchange, "{\"retCode\":400,\"retMsg\":\"client_code and biz_trade_no are needed\"}");
            } else {
                StandInServer.reply(exchange, "{\"retCode\":200,\"sign\":\"" + sha256(query) + "\"}");
            }
        } else if (path.equals("/short") && params.get("origin") != null) {
            String origin = params.get("origin");
            StandInServer.reply(exchange, "{\"retCode\":200,\"surl\":\"https://"
                    + exchange.getRequestHeaders().getFirst("Host") + "/s/" + sha256(origin).substring(0, 10) + "\"}");
        } else if (path.startsWith("/report/")) {
            StandInServer.reply(exchange, "{\"retCode\":200}");
        } else {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String sha256(String text) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
