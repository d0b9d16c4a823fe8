/*
 * Stand-in: not the vendor's code. Stands in for the Letv SSO server (https://sso.le.com, and
 * sso.cp21.ott.cibntv.net for the CIBN UI) that com.quadatec.accountauthsdk signs in with: QR
 * logins (createQuickLogin, the QR image, checkQuickLogin), tokens (accesstoken, refreshtoken)
 * and user info (userbasic, usertop). It accepts well-formed requests; the user id comes from the
 * auth code, and only the tokens it issued, unexpired, open the user info.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class LetvSsoServer implements HttpHandler {
    private static final String QR_IMAGE_PATH = "/oauthapp/qr/";

    private final SecureRandom random = new SecureRandom();
    /** QR key -> auth code once scanned, "" while it waits. */
    private final Map<String, String> keys = new HashMap<String, String>();
    private String lastKey;
    /** Issued token -> user id. */
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Map<String, String> refreshTokens = new HashMap<String, String>();
    private final Set<String> expired = new HashSet<String>();
    private HttpsServer server;

    public static LetvSsoServer start() throws IOException {
        LetvSsoServer sso = new LetvSsoServer();
        sso.server = StandInServer.start(sso);
        return sso;
    }

    public void stop() {
        server.stop(0);
    }

    /** A phone scans the QR code last handed out and confirms the login. */
    public synchronized void scanLast() {
        keys.put(lastKey, newToken());
    }

    /** An issued access token runs out, as time would make it. */
    public synchronized void expire(String accessToken) {
        expired.add(accessToken);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(exchange);
        String qrKey = path.startsWith(QR_IMAGE_PATH) ? path.substring(QR_IMAGE_PATH.length()).replace(".png", "") : null;
        try {
            if (qrKey != null && keys.containsKey(qrKey)) {
                StandInServer.reply(exchange, 200, "image/png", qrImage(qrText(exchange, qrKey)));
            } else if (path.equals("/oauthapp/createQuickLogin")) {
                StandInServer.reply(exchange, createQuickLogin(exchange, p).toString());
            } else if (path.equals("/oauthapp/checkQuickLogin")) {
                StandInServer.reply(exchange, checkQuickLogin(p).toString());
            } else if (path.equals("/oauthopen/accesstoken")) {
                StandInServer.reply(exchange, accessToken(p).toString());
            } else if (path.equals("/oauthopen/refreshtoken")) {
                StandInServer.reply(exchange, refreshToken(p).toString());
            } else if (path.equals("/oauthopen/userbasic") || path.equals("/oauthopen/usertop")) {
                StandInServer.reply(exchange, userInfo(p, path.endsWith("usertop")).toString());
            } else {
                StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            StandInServer.reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private JSONObject createQuickLogin(HttpExchange exchange, Map<String, String> p) throws JSONException {
        if (!"qr_oauth".equals(p.get("type")) || missing(p, "client_id", "client_secret")) {
            return error(1000, "bad parameters");
        }
        String key = newToken();
        keys.put(key, "");
        lastKey = key;
        String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
        return ok(new JSONObject().put("key", key)
                .put("qr_url", host + QR_IMAGE_PATH + key + ".png")
                .put("qr_text", qrText(exchange, key)));
    }

    private JSONObject checkQuickLogin(Map<String, String> p) throws JSONException {
        if (!"qr_oauth".equals(p.get("type")) || missing(p, "key", "client_id", "client_secret")
                || !keys.containsKey(p.get("key"))) {
            return error(1000, "bad parameters");
        }
        String code = keys.get(p.get("key"));
        if (code.isEmpty()) {
            return error(1011, "not scanned yet");
        }
        // The auth code is handed out only once: with the key removed, a second check on it
        // answers 1000 and its QR image path falls through to 404.
        keys.remove(p.get("key"));
        return ok(new JSONObject().put("code", code));
    }

    private JSONObject accessToken(Map<String, String> p) throws JSONException {
        // The code is not matched against the codes that checkQuickLogin gave out, so any
        // non-blank code gets tokens. Its uid is the code's String hash with the sign bit cleared,
        // so one code always maps to one uid.
        if (missing(p, "client_id", "client_secret", "code", "redirect_uri")) {
            return error(1000, "bad parameters");
        }
        // The auth code stands for the user who gave it.
        return tokens(String.valueOf(p.get("code").hashCode() & 0x7fffffff));
    }

    private JSONObject refreshToken(Map<String, String> p) throws JSONException {
        if (missing(p, "client_id", "refreshtoken", "uid", "redirect_uri")) {
            return error(1000, "bad parameters");
        }
        if (!p.get("uid").equals(refreshTokens.get(p.get("refreshtoken")))) {
            return error(1006, "unacceptable token");
        }
        // A refresh token works only once, but the access tokens issued before it stay in
        // accessTokens and keep opening user info.
        refreshTokens.remove(p.get("refreshtoken"));
        return tokens(p.get("uid"));
    }

    private JSONObject userInfo(Map<String, String> p, boolean top) throws JSONException {
        if (missing(p, "client_id", "uid", "access_token")) {
            return error(1000, "bad parameters");
        }
        String uid = p.get("uid");
        if (!uid.equals(accessTokens.get(p.get("access_token")))) {
            return error(1006, "unacceptable token");
        }
        // Tokens expire only through expire(), never with time, and a token that is unknown or
        // belongs to another uid gets 1006 before expiry is looked at.
        if (expired.contains(p.get("access_token"))) {
            return error(1009, "token expired");
        }
        // A user with no picture, mobile or email set.
        JSONObject result = new JSONObject().put("letv_uid", uid).put("nickname", "user" + uid)
                .put("file_300*300", "").put("file_200*200", "").put("file_70*70", "").put("file_50*50", "");
        if (top) {
            result.put("mobile", "").put("email", "");
        }
        return ok(result);
    }

    private JSONObject tokens(String uid) throws JSONException {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        return ok(new JSONObject().put("letv_uid", uid).put("access_token", access).put("refresh_token", refresh));
    }

    private static String qrText(HttpExchange exchange, String key) {
        return "https://" + exchange.getRequestHeaders().getFirst("Host") + "/oauthapp/scan?key=" + key;
    }

    private static byte[] qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static boolean missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("status", 1).put("result", result);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("status", 0).put("error_code", code).put("message", message);
    }

    private String newToken() {
        return new BigInteger(130, random).toString(32);
    }
}
