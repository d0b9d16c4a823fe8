/*
 * Stand-in: not a vendor's code. Stands in for the Lenovo TV sign-in service and pay gateway
 * (api.tvpay.example, api.tvportal.example) on StandInServer: password sign-in, the QR scan
 * status, the register code, register-and-sign-in, and the gateway's QR addresses. Well-formed
 * sign-ins are accepted; a QR scan stays "waiting" until a test marks it; a test can have the
 * password sign-in answered by an HTML error page; the gateway gives QR pages for an order and
 * never reports it paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LenovoStvServer implements HttpHandler {
    private static final long TTL = 7 * 24 * 3600 * 1000L;
    private static final String QR_PAGE = "https://api.tvpay.example/stv-payment/qrcode/";

    private final Map<String, String> scanned = new ConcurrentHashMap<String, String>();
    private final Map<String, String> regCodes = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean errorPage;
    private HttpsServer server;

    public static LenovoStvServer start() throws IOException {
        LenovoStvServer standIn = new LenovoStvServer();
        standIn.server = StandInServer.start(standIn);
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The phone of userName has scanned the QR code that the device sn shows. */
    public void markScanned(String sn, String userName) {
        scanned.put(sn, userName);
    }

    /** Password sign-in is answered by an HTML error page (status 200), as a portal in between would. */
    public void answerErrorPage() {
        errorPage = true;
    }

    /** The register code last sent to the mobile number, as its owner would read it. */
    public String regCode(String mobile) {
        return regCodes.get(mobile);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(exchange);
        String mobile = p.get("mobile");
        if (path.endsWith("/lid/lidcloud/loginByPsw") && errorPage) {
            StandInServer.reply(exchange, 200, "text/html; charset=utf-8",
                    "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/lid/lidcloud/loginByPsw")) {
            StandInServer.reply(exchange, wellFormed(mobile, p.get("password"))
                    ? signedIn(mobile) : failed("invalid mobile or password"));
        } else if (path.endsWith("/lid/lidcloud/checkeScanLoginStatus")) {
            String user = p.get("sn") == null ? null : scanned.get(p.get("sn"));
            StandInServer.reply(exchange, user != null ? signedIn(user)
                    : "{\"code\":200,\"status\":\"waiting\",\"message\":\"not scanned\"}");
        } else if (path.endsWith("/lid/lidcloud/sendRegCode")) {
            if (wellFormed(mobile, "-")) {
                regCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                StandInServer.reply(exchange, "{\"code\":200,\"status\":\"success\",\"message\":\"sent\"}");
            } else {
                StandInServer.reply(exchange, failed("invalid mobile"));
            }
        } else if (path.endsWith("/lid/lidcloud/registerWithPswCode")) {
            boolean codeOk = mobile != null && p.get("code") != null && p.get("code").equals(regCodes.get(mobile));
            StandInServer.reply(exchange, wellFormed(mobile, p.get("password")) && codeOk
                    ? signedIn(mobile) : failed("invalid mobile, password or code"));
        } else if (path.endsWith("/stv-payment/gateway")) {
            gateway(exchange, p);
        } else if (path.startsWith("/stv-payment/qrcode/")) {
            byte[] page = ("<html><body>" + path.substring(path.lastIndexOf('/') + 1) + ": "
                    + html(p.get("out_trade_no")) + " " + html(p.get("total_fee")) + " (unpaid)</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            StandInServer.reply(exchange, 200, "text/html; charset=utf-8", page);
        } else {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Mode 16 gives the WeChat QR page, mode 4 the Alipay one; a bad order is refused with 400. */
    private void gateway(HttpExchange exchange, Map<String, String> p) throws IOException {
        String mode = p.get("qr_pay_mode");
        String order = p.get("out_trade_no");
        String error = null;
        if (isBlank(p.get("partner")) || isBlank(p.get("service")) || isBlank(order) || isBlank(p.get("subject"))) {
            error = "missing partner, service, out_trade_no or subject";
        } else if (!"16".equals(mode) && !"4".equals(mode)) {
            error = "unknown qr_pay_mode";
        } else if (!p.containsKey("total_fee") || !p.get("total_fee").matches("\\d+(\\.\\d{1,2})?")
                || Double.parseDouble(p.get("total_fee")) <= 0) {
            error = "invalid total_fee";
        }
        if (error != null) {
            StandInServer.reply(exchange, 400, "text/plain; charset=utf-8", error.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = "?out_trade_no=" + URLEncoder.encode(order, "UTF-8")
                + "&total_fee=" + URLEncoder.encode(p.get("total_fee"), "UTF-8");
        StandInServer.reply(exchange, "16".equals(mode)
                ? "{\"qrCodeUrlWebchat\":\"" + QR_PAGE + "weixin" + query + "\"}"
                : "{\"qrCodeUrlAli\":\"" + QR_PAGE + "ali" + query + "\"}");
    }

    private static boolean wellFormed(String mobile, String password) {
        return mobile != null && mobile.matches("1[1-9]\\d{9}") && password != null && !password.isEmpty();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String failed(String message) {
        return "{\"code\":400,\"status\":\"failed\",\"message\":\"" + message + "\"}";
    }

    private String signedIn(String userName) {
        long now = System.currentTimeMillis();
        String account = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString();
        return "{\"code\":200,\"status\":\"success\",\"message\":\"ok\",\"data\":{"
                + "\"userInfo\":{\"userName\":\"" + userName + "\"},"
                + "\"tgt\":\"TGT-" + UUID.randomUUID() + "\",\"st\":\"ST-" + UUID.randomUUID() + "\","
                + "\"accountId\":\"" + account + "\",\"tgtTime\":" + now + ",\"stTime\":" + now + ","
                + "\"stTTL\":" + TTL + ",\"tgtTTL\":" + TTL + "}}";
    }
}
