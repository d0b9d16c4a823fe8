/*
 * Sends GET or form POST requests through HttpURLConnection and returns the response body decoded
 * as UTF-8. Both paths end in read, which turns any non-2xx status into an IOException and always
 * disconnects. FileUtil.read reads and closes the body stream.
 */
package com.gallatec.schedule.xx.util;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 网络请求：出错时抛出 IOException（包括非 2xx 的响应）
 */
public class HttpUtil {
    /**
     * In milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 以 UTF-8 表单 POST 参数，返回响应内容
     */
    public static String post(String url, List<NameValuePair> params) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        // Must be set before getOutputStream; without it HttpURLConnection refuses to give an
        // output stream.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        try {
            // Form encoding: the pairs a=1 and b="x y" become "a=1&b=x+y".
            out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return read(conn);
    }

    /**
     * GET url，query 非空时拼在地址后面
     */
    public static String get(String url, String query) throws IOException {
        if (!EduFoundUtil.isEmpty(query)) {
            // "/p?a=1" with query "b=2" becomes "/p?a=1&b=2", and "/p" becomes "/p?b=2". The query
            // is appended exactly as given, with no encoding.
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return read(open(url));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            // Asking for the status is what sends the request if it has not gone yet, so
            // connection errors surface here as IOException.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            return FileUtil.read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
