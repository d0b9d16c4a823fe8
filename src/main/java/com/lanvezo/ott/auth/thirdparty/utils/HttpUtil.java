/*
 * Sends a GET or POST request and returns the response body as a UTF-8 string, or null on failure.
 * httpGet and httpPost pass a fixed method name to getHttpRespone, which gets the body stream from
 * getInputStream and reads it to the end. Failures in either step are printed, not thrown.
 */
package com.lanvezo.ott.auth.thirdparty.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description: Send http request 
 */
public class HttpUtil {

    // response encode
    private static final String UTF_8 = "UTF-8";

    // connect timeout
    private static final int TIME_OUT = 10000;

    // get method 
    private static final String GET = "GET";

    // post method
    private static final String POST = "POST";

    /**
     * Send a get request.
     * 
     * @param url
     * @return String
     */
    public static String httpGet(String url) {
        return getHttpRespone(url, null, GET);
    }

    /**
     * Send a post request.
     * 
     * @param url
     * @param param
     * @return String
     */
    public static String httpPost(String url, String param) {
        return getHttpRespone(url, param, POST);
    }

    /**
     * The whole body is collected before decoding, so a multi-byte UTF-8 character split across
     * two 256-byte reads still decodes correctly; a read error leaves the result null.
     */
    public static String getHttpRespone(String url, String param, String method) {
        String result = null;
        InputStream in = getInputStream(url, param, method);
        if (null != in) {
            byte[] buffer = new byte[256];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                while (true) {
                    int count = in.read(buffer);
                    if (count < 0) {
                        break;
                    }
                    out.write(buffer, 0, count);
                }
                out.flush();
                result = new String(out.toByteArray(), UTF_8);
            } catch (Exception e) {
                System.out.println("get InputStream failed: " + url);
            } finally {
                // The stream is closed whether reading succeeded or not.
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the URL is malformed, when connecting fails within the 10-second connect
     * timeout, or when the server answers with an error status, since
     * HttpURLConnection.getInputStream throws in that case.
     */
    public static InputStream getInputStream(String url, String param, String method) {
        InputStream in = null;
        try {
            URL realurl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realurl.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod(method);
            // The body must be written before getInputStream sends the request; PrintWriter
            // encodes param in the platform default charset, and a null param is printed as
            // "null".
            if (POST.equals(method)) {
                // send message to server
                conn.setDoOutput(true);
                PrintWriter pw = new PrintWriter(conn.getOutputStream());
                pw.print(param);
                pw.flush();
                pw.close();
            }
            in = conn.getInputStream();
        } catch (Exception e) {
            System.out.println("get InputStream failed: " + url);
        }
        return in;
    }
}
