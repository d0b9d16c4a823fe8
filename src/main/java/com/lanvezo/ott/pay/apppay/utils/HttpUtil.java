/*
 * Performs blocking HTTP GET and POST requests and returns the whole response body decoded as
 * UTF-8, or null. getHttpRespone makes up to MAX_RETRY_COUNT attempts. Each attempt opens a
 * connection through getInputStream and reads it to the end in getHttpResponseWithRetry, and an
 * exception or a null body leads to the next attempt. AppPayTask calls httpGet from
 * doInBackground.
 */
package com.lanvezo.ott.pay.apppay.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Milliseconds; used only as the connect timeout in getInputStream.
     */
    private static final int TIME_OUT = 10 * 1000;
    private static final String UTF_8 = "UTF-8";

    private HttpUtil() {
    }

    public static String httpGet(String urlStr) {
        return getHttpRespone(urlStr, null, GET);
    }  
    
    public static String httpPost(String urlStr, String postdata) {
        return getHttpRespone(urlStr, postdata, POST);
    }    

    /**
     * Example: if two attempts fail and the third returns a body, that body is returned; if all
     * three fail, the result is null. An empty body "" counts as success and stops the loop.
     */
    public static String getHttpRespone(String urlStr, String postdata, String method) {
        int count = 0;
        String retrunStr = null;
        while (count < MAX_RETRY_COUNT) {
            count++;
            try {
                retrunStr = getHttpResponseWithRetry(urlStr, postdata, method, MAX_RETRY_COUNT);
            } catch (Exception e) {
                System.out.println("getHttpRespone" + e.getMessage());
            }
            if (retrunStr != null) {
                break;
            }           
        }
        return retrunStr;
    }

    private static String getHttpResponseWithRetry(String urlStr, String postdata, String method,
            int maxTime) throws Exception {
        InputStream ins = getInputStream(urlStr, postdata, method);
        String retrunStr = null;
        if (ins == null) {
            return retrunStr;
        } else {
            // Reads in 256-byte chunks until read returns -1, then decodes all the bytes at once,
            // so a UTF-8 character split across chunks still decodes correctly.
            byte b[] = new byte[256];
            ByteArrayOutputStream outs = new ByteArrayOutputStream();
            int len;
            try {
                while ((len = ins.read(b)) >= 0) {
                    outs.write(b, 0, len);
                }
                outs.flush();
                retrunStr = new String(outs.toByteArray(), UTF_8);
            } catch (Exception e) {
                throw new Exception("get InputStream failed: " + urlStr);
            } finally {
                // Closes the stream whether reading succeeded or failed.
                try {
                    ins.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return retrunStr;
    }

    public static InputStream getInputStream(String urlStr, String postdata, String method)
            throws Exception {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod(method);
            // For POST the body is written before getInputStream, which sends the request and
            // waits for the reply. getInputStream throws on HTTP error statuses, and the wrapped
            // exception leads to another attempt.
            if (POST.equals(method)) {
                conn.setDoOutput(true);
                PrintWriter pw = new PrintWriter(conn.getOutputStream());
                pw.print(postdata);
                pw.flush();
                pw.close();
            }
            return conn.getInputStream();
        } catch (Exception e) {
            throw new Exception("get InputStream failed: " + urlStr);
        }
    }
}
