/*
 * Stand-in: not a vendor's code. Stands in for the vendor's AAA sign-in service (account open and
 * login, /OttService/Open and /OttService/Login on https://aaa.apppay.example) that
 * com.lanvezo.ott.auth.thirdparty.AuthenManager calls. It accepts any well-formed device: a TVID
 * "OEM$type$serial", a base64 MAC of 12 hex digits and a hex Authenticator (which it does not
 * decrypt); login also needs a non-empty UserID. Anything else is refused with RC -1.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AaaStandIn implements HttpHandler {

    public static HttpsServer start() throws IOException {
        return StandInServer.start(new AaaStandIn());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean login = path.endsWith("/OttService/Login");
        if (!login && !path.endsWith("/OttService/Open")) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> params = StandInServer.params(exchange);
        String tvid = params.get("TVID");
        String refusal = refusal(params, tvid, login);
        try {
            JSONObject header = new JSONObject().put("RC", refusal == null ? 0 : -1)
                    .put("RM", refusal == null ? "OK" : refusal);
            JSONObject response = new JSONObject().put("Header", header);
            if (refusal == null) {
                // Only here is the TVID split; refusal has already matched three non-empty parts,
                // so device[0] and device[1] exist. For example, "A$B$C" gives UserGroup "A" and
                // UserGroup2 "A_B".
                String[] device = tvid.split("\\$");
                JSONObject body = new JSONObject()
                        .put("UserID", login ? params.get("UserID") : "u" + sha1(tvid).substring(0, 16))
                        .put("AAASrvAddress", "https://" + exchange.getRequestHeaders().getFirst("Host"));
                if (login) {
                    body.put("UserGroup", device[0]).put("UserGroup2", device[0] + "_" + device[1])
                            .put("UserToken", UUID.randomUUID().toString().replace("-", ""));
                }
                response.put("Body", body);
            }
            StandInServer.reply(exchange, new JSONObject().put("Response", response).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Why the request is not from a well-formed device, or null. */
    private static String refusal(Map<String, String> params, String tvid, boolean login) {
        if (tvid == null || !tvid.matches("[^$]+\\$[^$]+\\$[^$]+")) {
            return "bad TVID";
        }
        String mac;
        try {
            mac = new String(Base64.getDecoder().decode(String.valueOf(params.get("MAC"))), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            mac = "";
        }
        if (!mac.matches("[0-9A-Fa-f]{12}")) {
            return "bad MAC";
        }
        if (!String.valueOf(params.get("Authenticator")).matches("([0-9A-Fa-f]{2})+")) {
            return "bad Authenticator";
        }
        String userId = params.get("UserID");
        if (login && (userId == null || userId.isEmpty())) {
            return "no UserID";
        }
        return null;
    }

    private static String sha1(String text) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
