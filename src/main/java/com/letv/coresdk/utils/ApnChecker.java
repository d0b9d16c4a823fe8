/*
 * Classifies the device's mobile APN into an ApnTag by reading rows from the telephony carriers
 * content provider and matching keywords in each row's name and apn columns. getAllAPNTag does the
 * query and the mapping for any URI, and on Wi-Fi it skips the query and gives a single INTERNET
 * tag. getCurrentUsedAPNTag applies it to the preferred-APN URI and keeps only the first row.
 * getProxy takes no part in this and returns null.
 */
package com.letv.coresdk.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.net.Proxy;

/**
 * 手机apn工具类
 * 
 */
@SuppressLint("DefaultLocale")
public class ApnChecker {
    private static final String TAG = ApnChecker.class.getSimpleName();
    // Current used APN name.
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    

    /**
     * APN 枚举类型
     */
    public static enum ApnTag {
        /** 中国移动 Wap */
        CMWAP,
        /** 中国移动 Net */
        CMNET,
        /** 中国联通 Wap */
        UNIWAP,
        /** 中国联通 Net */
        UNINET,
        /** 中国电信 Wap */
        CTWAP,
        /** 中国电信 Net */
        CTNET,
        /** 3G Wap */
        _3GWAP,
        /** 3G Net */
        _3GNET,
        /** Internet */
        INTERNET,
        /** 未知类型 */
        UNKNOW
    }

    /**
     * Returns one tag per cursor row, in cursor order. On Wi-Fi it returns a one-element
     * {INTERNET} array whatever the URI. It returns null when the query gives no cursor or zero
     * rows, so callers must handle null as well as UNKNOW.
     */
    private static ApnTag[] getAllAPNTag(Context ctx, Uri uri) {
        ApnTag[] array = null;
        if (NetWorkTypeUtils.isWifi(ctx)) {
            array = new ApnTag[1];
            array[0] = ApnTag.INTERNET;
            return array;
        } else {
            ContentResolver resolver = ctx.getContentResolver();
            // The column order here fixes the indexes 0 to 3 read below.
            Cursor cursor = resolver.query(uri, new String[] { "name", "apn", "proxy", "port" }, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    // The array is sized from getCount, so index stays in bounds while moveToNext
                    // visits the rows.
                    array = new ApnTag[count];
                    int index = 0;
                    while (cursor.moveToNext()) {
                        String name = StringUtils.maskNull(cursor.getString(0));
                        String apn = StringUtils.maskNull(cursor.getString(1));
                        String proxy = StringUtils.maskNull(cursor.getString(2));
                        String port = StringUtils.maskNull(cursor.getString(3));
                        LetvLog.i(TAG, "cursor name:" + name + ",apn:" + apn + ",proxy:" + proxy + ",port:" + port);
                        // Matching is a case-insensitive substring test on apn or name, and
                        // branches are tried top to bottom, so the first hit wins. For example,
                        // apn "3gnet" with name "Internet" becomes _3GNET because 3GNET is tested
                        // before INTERNET. WAP-style matches fall back to a NET tag when proxy or
                        // port is empty: apn "cmwap" with no proxy gives CMNET, and with proxy
                        // "host" and port "80" it gives CMWAP.
                        if (apn.toUpperCase().contains("CMWAP") || name.toUpperCase().contains("CMWAP")) {
                            array[index] = (StringUtils.isEmpty(proxy) || StringUtils.isEmpty(port)) ? ApnTag.CMNET : ApnTag.CMWAP;
                        } else if (apn.toUpperCase().contains("CMNET") || name.toUpperCase().contains("CMNET")) {
                            array[index] = ApnTag.CMNET;
                        } else if (apn.toUpperCase().contains("UNIWAP") || name.toUpperCase().contains("UNIWAP")) {
                            array[index] = (StringUtils.isEmpty(proxy) || StringUtils.isEmpty(port)) ? ApnTag.CMNET : ApnTag.CMWAP;
                        } else if (apn.toUpperCase().contains("UNINET") || name.toUpperCase().contains("UNINET")) {
                            array[index] = ApnTag.UNINET;
                        } else if (apn.toUpperCase().contains("CTWAP") || name.toUpperCase().contains("CTWAP")) {
                            array[index] = (StringUtils.isEmpty(proxy) || StringUtils.isEmpty(port)) ? ApnTag.CTNET : ApnTag.CTWAP;
                        } else if (apn.toUpperCase().contains("CTNET") || name.toUpperCase().contains("CTNET")) {
                            array[index] = ApnTag.CTNET;
                        } else if (apn.toUpperCase().contains("3GWAP") || name.toUpperCase().contains("3GWAP")) {
                            array[index] = (StringUtils.isEmpty(proxy) || StringUtils.isEmpty(port)) ? ApnTag._3GNET : ApnTag._3GWAP;
                        } else if (apn.toUpperCase().contains("3GNET") || name.toUpperCase().contains("3GNET")) {
                            array[index] = ApnTag._3GNET;
                        } else if (apn.toUpperCase().contains("INTERNET") || name.toUpperCase().contains("INTERNET")) {
                            array[index] = ApnTag.INTERNET;
                        } else if (name.toUpperCase().contains("T-MOBILE US") || apn.toUpperCase().contains("EPC.TMOBILE.COM")) {
                            array[index] = ApnTag.INTERNET;
                        } else {
                            // Rows matching no keyword still fill their slot, so a returned array
                            // has no null gaps.
                            array[index] = ApnTag.UNKNOW;
                        }
                        LetvLog.i(TAG, "array[" + index + "]:" + array[index]);
                        index++;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return array;
    }
    
    /**
     * Returns the first tag from the preferred-APN query, INTERNET on Wi-Fi, or null when the
     * query yields no rows.
     */
    public static ApnTag getCurrentUsedAPNTag(Context ctx) {
        ApnTag current = null;
        ApnTag[] array = getAllAPNTag(ctx, PREFERRED_APN_URI);
        if (array != null && array.length >= 1) {
            current = array[0];
        }
        return current;
    }
    
    /**
     * @param ctx
     * @return proxy
     * @Description 获得当前使用的proxy，目前总是返回 null
     */
    public static Proxy getProxy(Context ctx) {
        // Callers must cope with a null result.
        return null;
    }
    
}
