/*
 * Static URL helpers: a reversible encoding that lets any string fit in one URL path segment, and
 * convertUrl, which swaps a URL's host for the one DnsMapUtil selects.
 */
package com.lenovo.stv.payment.utils;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码/解码工具类
 */
public class UrlUtil {

    public static final String DEFAULT_CHARSET = "UTF-8";
    
    private static final String TAG = UrlUtil.class.getSimpleName();
    /**
     * 用于URL path 的编码, 编码后 % 替换为 ~, . 替换为 $.
     */
    public static String encodeForPathVariable(String input) {
        try {
            // URLEncoder leaves "." as it is and percent-encodes "~" and "$", so after the swaps
            // every "~" came from "%" and every "$" from "."; for example, "a/b.c" becomes
            // "a%2Fb.c" and then "a~2Fb$c".
            return URLEncoder.encode(input, DEFAULT_CHARSET).replace("%", "~").replace(".", "$");
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(input).replace("%", "~").replace(".", "$");
        }
    }
    
    public static String decodeForPathVariable(String input) {
        try {
            // Undoes the swaps before decoding, so "a~2Fb$c" becomes "a%2Fb.c" and then "a/b.c".
            return URLDecoder.decode(input.replace("~", "%").replace("$", "."), DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return URLDecoder.decode(input.replace("~", "%").replace("$", "."));
        }
    }
    
	public static String convertUrl(Context context, String originalUrl) {
		Log.d(TAG, "originalUrl = " + originalUrl);
		String destUrl = originalUrl;
		try {
			URL url = new URL(originalUrl);
	        String oldDns = url.getHost();
	        String newDns = DnsMapUtil.getInstance(context).select(oldDns);
	        // String.replace swaps every occurrence of the host text anywhere in the URL, not only
	        // in the host part; a malformed URL is returned unchanged and without the second log
	        // line.
	        destUrl = originalUrl.replace(oldDns, newDns);
		} catch (MalformedURLException e) {
			return destUrl;
		}
		Log.d(TAG, "destUrl = " + destUrl);
        return destUrl;
	}
}
