/*
 * Fetches a URL with a plain HttpURLConnection on the caller's thread and turns the reply into a
 * UTF-8 string.
 */
package com.obrilor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    private static final String LOG_TAG = HttpUtils.class.getSimpleName();
    /**
     * Applied separately to connecting and to each read, so a slow but steady reply is not cut off
     * by it.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    // Blocking; the body of a 200 reply, else null. Bodies are not logged.
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request, and the second call in the log line returns the
            // same cached status; any non-200, including other 2xx codes such as 204, yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.log(LOG_TAG, "get", "status " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.log(LOG_TAG, "get", "failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
