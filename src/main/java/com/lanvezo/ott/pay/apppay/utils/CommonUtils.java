/*
 * Assembles the query strings and URLs for the sign, pay and short-link requests, reads fields
 * from JSON replies, looks up the host app's label and version, and renders QR code bitmaps.
 * buildParams URL-encodes each value through getUtfString and joins key=value pairs with '&'.
 * buildSignUrl and buildPayUrl prepend a host and '?', and buildShortUrl encodes a whole pay URL
 * as one parameter. JSON and package lookup failures are logged and return null.
 */
package com.lanvezo.ott.pay.apppay.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * The pairs come out in HashMap iteration order rather than the order of the put calls, so no
     * fixed field order can be assumed; AppPayTask sends this exact string to the sign service and
     * reuses it in the pay URL.
     */
    public static String buildSignParams(String tradeNo, String price, String itemNameTitle, String itemName, String descriptionTitle, 
            String description, String accountId, String accountType, String callbackUrl, String apiServiceCode, String clientCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account_id", accountId);
        params.put("account_type", accountType);
        params.put("biz_trade_no", tradeNo);
        params.put("consume_fee", price);
        params.put("item_name_title", itemNameTitle);
        params.put("item_name", itemName);
        params.put("description_title", descriptionTitle);
        params.put("description", description);
        params.put("callback_url", callbackUrl);
        params.put("api_service_code", apiServiceCode);
        params.put("client_code", clientCode);
        
        return buildParams(params);
    }
    
    public static String buildSignUrl(String signHost, String signParams) {
        StringBuilder urlBuilder = new StringBuilder(signHost);
        urlBuilder.append("?");
        urlBuilder.append(signParams);
        return urlBuilder.toString();
    }
    
    /**
     * Only appName is URL-encoded here. The sign, user group, package and version values are
     * appended as they are, and a null one appears as the text null.
     */
    public static String buildPayUrl(String payHost, String signParams, String signStr, String userGroup, 
            String appName, String packageName, String versionName, String versionCode) {
        StringBuilder urlBuilder = new StringBuilder(payHost);
        urlBuilder.append("?");
        urlBuilder.append(signParams);
        urlBuilder.append("&" + "sign" + "=" + signStr);
        urlBuilder.append("&" + "user_group" + "=" + userGroup);
        urlBuilder.append("&" + "app_name" + "=" + getUtfString(appName));
        urlBuilder.append("&" + "app_package" + "=" + packageName);
        urlBuilder.append("&" + "app_version_name" + "=" + versionName);
        urlBuilder.append("&" + "app_version_code" + "=" + versionCode);
        return urlBuilder.toString();
    }
    
    public static String buildShortUrl(String shortHost, String payUrl) {
        StringBuilder urlBuilder = new StringBuilder(shortHost);
        urlBuilder.append("?");
        urlBuilder.append("origin" + "=" + getUtfString(payUrl));
        return urlBuilder.toString();
    }

    /**
     * Example: {a=1, b="x y"} yields a=1&b=x+y, in HashMap order; a null or empty value still
     * writes "key=" with nothing after it. The index only decides whether '&' precedes a pair.
     */
    public static String buildParams(Map<String, String> params) {
        Iterator<String> it = params.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        int index=0;
        while (it.hasNext()) {
            if (index > 0) {
                sb.append("&");
            }
            String key = it.next();
            sb.append(key);
            sb.append("=");
            String value = params.get(key);
            if(!TextUtils.isEmpty(value)){
                sb.append(getUtfString(value));
            }else{
                sb.append("");
            }
            index++;
        }
        return sb.toString();
    }
    
    /**
     * 从服务端返回的数据中取出目标值（仅当retCode为200时）
     */
    public static String getJsonValue(String respone, String targetKey) {
        // Stays null unless the reply parses as JSON, has retCode 200 and contains targetKey.
        String value = null;
        if (!TextUtils.isEmpty(respone)) {
            JSONObject resultOb;
            try {
                resultOb = new JSONObject(respone);
                // getInt throws JSONException when retCode is missing or not numeric; the
                // exception is caught and null is returned.
                if (resultOb != null && resultOb.getInt("retCode") == 200) {
                    value = resultOb.optString(targetKey, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    
    /**
     * Any exception from the label lookup or the String cast is caught and leaves null.
     */
    public static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager manager = context.getPackageManager();
            appName = (String) manager.getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }
    
    public static String getPackageName(Context context) {
        String packageName = null;
        if (context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }
    
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            // Flag 0 requests the package info with no extra data; a missing package is logged and
            // gives null.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    public static String getVersionCode(Context context) {
        String versionCode = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The integer code becomes its decimal text, for example 12 becomes "12".
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    /**
     * Encodes with error correction level H, UTF-8 content and no margin, and returns null when
     * encoding fails.
     */
    public static Bitmap createQRCodeBitmap(String content, int size) {
        System.out.println("content = " + content);
        Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
        qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        qrParam.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, qrParam);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int data[] = new int[w * h];
            // Copies the matrix row by row into a w*h ARGB array at index y*w+x, with set modules
            // opaque black and the rest opaque white.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {
                        data[y * w + x] = 0xff000000;
                    } else {
                        data[y * w + x] = 0xffffffff;
                    }
                }
            }
            
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 返回utf-8 URL编码后的字符串，失败时返回空串
     */
    private static String getUtfString(String origin) {
        // Also returns "" when origin is null, e.g. an app name whose label lookup failed.
        String utfStr = "";
        try {
           // URLEncoder applies form encoding, so spaces become '+' and non-ASCII text becomes
           // percent-escaped UTF-8 bytes.
           utfStr = origin == null ? "" : URLEncoder.encode(origin, "UTF-8");
        } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
        }
        return utfStr;
    }
}
