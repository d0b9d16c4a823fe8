/*
 * Static helpers shared by the SDK: reading the account uid and auth code from the content
 * provider at CONTENT_URI, finding the device's IPv4 address, checking connectivity, and tolerant
 * parsing of JSON fields and integers. The parsing helpers swallow errors and return "" or 0, and
 * the runners rely on this to turn a missing response field into a neutral value. Both provider
 * readers use the same projection and keep the values of the last row the cursor yields.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String AUTHORITY = "com.letv.account.userinfo";
    private static final String COLUMN_AUTH_CODE = "letvaccount_auth_code";
    private static final String COLUMN_AUTH_SDK_APPID = "letvaccount_auth_appid";
    private static final String COLUMN_NICK_NAME = "nick_name";
    private static final String COLUMN_UID = "uid";
    public static final Uri CONTENT_URI = Uri.parse("content://com.letv.account.userinfo/uid_for_sdk");
    private static final String[] sProjectionForSDK = new String[]{COLUMN_UID, COLUMN_NICK_NAME, COLUMN_AUTH_CODE, COLUMN_AUTH_SDK_APPID};

    /**
     * Returns {auth code, app id}. Either slot stays null if the provider is absent, returns no
     * rows or throws. With several rows the loop overwrites the slots, so the last row wins.
     */
    public static String[] getAccountAuthCode(Context context) {
        String[] codeInfo = new String[2];
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, sProjectionForSDK, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    codeInfo[0] = cursor.getString(cursor.getColumnIndex(COLUMN_AUTH_CODE));
                    codeInfo[1] = cursor.getString(cursor.getColumnIndex(COLUMN_AUTH_SDK_APPID));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally means an exception partway through the read does not leave the
            // cursor open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return codeInfo;
    }

    public static String getIpAddr(Context context) {
        List<String> ipAddress = getIpAddress(context);
        // Only the first IPv4 address is used; an empty list yields "".
        return (ipAddress == null || ipAddress.size() <= 0) ? "" : ipAddress.get(0);
    }

    // The link properties API is hidden, so it is reached through reflection.
    public static List<String> getIpAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> addresses = new ArrayList<String>();
        try {
            // Any failure, such as the hidden method not existing, is caught and leaves the list
            // empty instead of throwing.
            Object linkProperties = Class.forName(ConnectivityManager.class.getName()).getDeclaredMethod("getActiveLinkProperties").invoke(connectivityManager);
            if (linkProperties != null) {
                for (InetAddress inetAddress : (List<InetAddress>) Class.forName("android.net.LinkProperties").getDeclaredMethod("getAddresses").invoke(linkProperties)) {
                    // IPv6 addresses are dropped, so a device with only IPv6 gives an empty list.
                    if (inetAddress instanceof Inet4Address) {
                        addresses.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addresses;
    }

    public static String getJSONString(JSONObject json, String key) {
        try {
            // A missing key gives "" instead of an exception, so "" cannot be told apart from a
            // real empty value.
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMd5(String text) {
        try {
            // The text is encoded as GBK before hashing, so non-ASCII input gives a different
            // digest than UTF-8 would. Any failure, including null text, returns null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("GBK"));
            StringBuilder stringBuilder = new StringBuilder(digest.length << 1);
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two lowercase hex digits, high nibble first. Masking with 15
                // after the shift removes sign extension, so byte -1 (0xFF) gives "f" then "f",
                // and a 16-byte digest yields 32 characters.
                stringBuilder.append(Character.forDigit((digest[i] >> 4) & 15, 16));
                stringBuilder.append(Character.forDigit(digest[i] & 15, 16));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSystemUseId(Context context) {
        Cursor cursor = null;
        // Stays "" when no row is found; otherwise it holds the uid column of the last row.
        String uid = "";
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, sProjectionForSDK, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uid;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as disconnected; otherwise isAvailable decides.
        return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
    }

    public static int safeInteger(String text) {
        try {
            // Null, blank or non-numeric text gives 0, so callers cannot tell a real 0 from a
            // parse failure.
            return Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
