/*
 * Keeps the settings and user credentials a pay flow needs in static fields, and defines the key
 * names used for pay request fields. setupSDK reads a properties file from the app assets. It
 * keeps the client code and the sign and callback URLs in memory and also copies them into private
 * SharedPreferences, while the three service URLs stay in memory only. Each getter returns its
 * cached value when it is non-empty, and otherwise falls back to SharedPreferences, AuthenConfig
 * or a fresh read of the asset, caching whatever non-empty value it finds. setupAuth overrides the
 * user values.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.ott.auth.thirdparty.AuthenConfig;
import com.lanvezo.ott.auth.thirdparty.AuthenManager;
import com.lanvezo.ott.auth.thirdparty.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * a simple pay sdk
 */
public class AppPay {

    private final static String TAG = AppPay.class.getSimpleName();

    /**
     * Both log overloads check this flag; it stays true until setLogFlag is called with false.
     */
    private static boolean IS_LOG = true;

    /**
     * getAccountType returns this fixed value, whatever user or config is loaded.
     */
    private static final String accountType = "bestv";

    public static final String APP_PAY_CONFIG_FILE = "app_pay_config.properties";
    public static final String APP_PAY_FEATURES = "app_pay_features";

    /**
     * These three are public, so other code can assign them directly; a non-empty value set that
     * way is returned by its getter without reading the asset.
     */
    public static String shortServiceUrl = null;
    public static String payGatewayUrl = null;
    public static String dataReportUrl = null;
    /**
     * The getters test these caches with TextUtils.isEmpty, so an empty string counts the same as
     * null and triggers the fallback lookup again.
     */
    private static String accountId = null;
    private static String clientCode = null;
    private static String signUrl = null;
    private static String callbackUrl = null;
    private static String userGroup = null;
    private static String userToken = null;
    /**
     * This class only stores and returns this value; it has no other use for it here.
     */
    private static String overridePkgName = null;

    public static void setOverridePkgName(String pkgName) {
        overridePkgName = pkgName;
    }

    public static String getOverridePkgName() {
        return overridePkgName;
    }

    private AppPay() {

    }

    public static void setLogFlag(boolean flag) {
        IS_LOG = flag;
    }

    /**
     * Goes through the application context, so every caller reaches the same private preferences
     * file named by APP_PAY_FEATURES.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(APP_PAY_FEATURES, Context.MODE_PRIVATE);
    }


    /**
     * Checks only AuthenManager and AuthenConfig, not the values given to setupAuth, so calling
     * setupAuth alone does not make this return true.
     */
    public static boolean isAuthDone(Context context) {
        if (AuthenManager.getIntance(context).isInit()) {
            if (!TextUtils.isEmpty(AuthenConfig.getUserId(context))) {
                if (!TextUtils.isEmpty(AuthenConfig.getUserGroup2(context))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * If opening or loading the asset throws IOException, the trace is printed and both setter
     * steps are skipped, so every cached value is left as it was; the finally block closes the
     * stream in either case.
     */
    public static void setupSDK(Context context) {
        Properties properties = new Properties();
        InputStream ins = null;
        try {
            ins = context.getAssets().open(APP_PAY_CONFIG_FILE);
            if (ins != null) {
                properties.load(ins);
            }

            // Client values are persisted here before the URL step; a failure inside the try skips
            // both steps together.
            setClientParmas(context, properties);

            setUrlParams(context, properties);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A key that is missing or empty in the file leaves the earlier cached value in place rather
     * than clearing it.
     */
    private static void setClientParmas(Context context, Properties properties) {
        String ret = properties.getProperty("client_code");
        if (!Utils.isEmpty(ret)) {
            clientCode = ret;
        }

        ret = properties.getProperty("sign_url");
        if (!Utils.isEmpty(ret)) {
            signUrl = ret;
        }

        ret = properties.getProperty("callback_url");
        if (!Utils.isEmpty(ret)) {
            callbackUrl = ret;
        }

        // All three values are written even when null; in SharedPreferences, putString with null
        // removes the key. For example, a file holding only client_code while signUrl is still
        // null removes sign_url from storage.
        SharedPreferences sh = getSharedPreferences(context);
        if (sh != null) {
            SharedPreferences.Editor ed = sh.edit();
            ed.putString(CLIENT_CODE, clientCode);
            ed.putString(SIGN_URL, signUrl);
            ed.putString(CALLBACK_URL, callbackUrl);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getStoredValue already sees these values.
            ed.apply();
        }
    }

    /**
     * These URLs are not persisted; if they stay empty, their getters reload the asset each time
     * they are called.
     */
    private static void setUrlParams(Context context, Properties properties) {
        String ret = properties.getProperty("short_service_url");
        if (!Utils.isEmpty(ret)) {
            shortServiceUrl = ret;
        }

        ret = properties.getProperty("pay_gateway_url");
        if (!Utils.isEmpty(ret)) {
            payGatewayUrl = ret;
        }

        ret = properties.getProperty("data_report_url");
        if (!Utils.isEmpty(ret)) {
            dataReportUrl = ret;
        }

    }

    /**
     * The context is not used. Passing null or empty values makes the matching getters fall back
     * to AuthenConfig. The parameter userToken shadows the field, so the field is named through
     * the class.
     */
    public static void setupAuth(Context context, String idp, String group, String userToken) {
        accountId = idp;
        userGroup = group;
        AppPay.userToken = userToken;

    }

    /**
     * Writes a debug log with the default tag when logging is enabled.
     *
     * @param message
     */
    public static void log(String message) {
        log(TAG, message);
    }

    /**
     * Writes a debug log when logging is enabled.
     *
     * @param TAG
     * @param message
     */
    public static void log(String TAG, String message) {
        if (IS_LOG) {
            Log.d(TAG, message);
        }
    }


    /**
     * get a value stored in the pay shared preferences
     *
     * @param context
     * @return
     */
    private static String getStoredValue(Context context, String key) {
        // An empty string comes back only when no preferences object is available; a key that was
        // never stored gives null from getString.
        String ret = "";
        SharedPreferences sh = getSharedPreferences(context);
        if (null == sh) {
            return ret;
        } else {
            ret = sh.getString(key, null);
        }

        return ret;
    }


    /**
     * Example: accountId is null and AuthenConfig returns "u1", so "u1" is cached and returned. If
     * AuthenConfig returns "", then "" is returned but nothing is cached, so the next call asks
     * AuthenConfig again.
     */
    public static String getAccountId(Context context) {

        if (TextUtils.isEmpty(accountId)) {
            String id = AuthenConfig.getUserId(context);
            if (!TextUtils.isEmpty(id)) {
                accountId = id;
            }

            return id;

        } else {
            return accountId;
        }
    }


    public static String getAccountType() {
        return accountType;
    }

    /**
     * Reads the copy that setClientParmas saved. This way a value stored by an earlier setupSDK
     * call can still be found after the static field has been reset.
     */
    public static String getClientCode(Context context) {
        if (TextUtils.isEmpty(clientCode)) {
            String id = getStoredValue(context, CLIENT_CODE);
            if (!TextUtils.isEmpty(id)) {
                clientCode = id;
            }

            return id;

        } else {
            return clientCode;
        }
    }

    /**
     * Uses the same cache-then-preferences path as getClientCode, keyed by SIGN_URL.
     */
    public static String getSignUrl(Context context) {
        if (TextUtils.isEmpty(signUrl)) {
            String value = getStoredValue(context, SIGN_URL);
            if (!TextUtils.isEmpty(value)) {
                signUrl = value;
            }
            return value;

        } else {
            return signUrl;
        }
    }


    /**
     * Uses the same cache-then-preferences path as getClientCode, keyed by CALLBACK_URL.
     */
    public static String getCallbackUrl(Context context) {
        if (TextUtils.isEmpty(callbackUrl)) {
            String value = getStoredValue(context, CALLBACK_URL);
            if (!TextUtils.isEmpty(value)) {
                callbackUrl = value;
            }
            return value;

        } else {
            return callbackUrl;
        }
    }


    /**
     * The fallback reads AuthenConfig.getUserGroup2, the same source isAuthDone checks.
     */
    public static String getUserGroup(Context context) {

        if (TextUtils.isEmpty(userGroup)) {
            String value = AuthenConfig.getUserGroup2(context);
            if (!TextUtils.isEmpty(value)) {
                userGroup = value;
            }

            return value;

        } else {
            return userGroup;
        }
    }


    /**
     * Falls back to the token AuthenConfig holds when setupAuth gave none.
     */
    public static String getUserToken(Context context) {

        if (TextUtils.isEmpty(userToken)) {
            String value = AuthenConfig.getUserToken(context);
            if (!TextUtils.isEmpty(value)) {
                userToken = value;
            }

            return value;

        } else {
            return userToken;
        }
    }

    /**
     * Each call that finds the cache empty opens and parses the whole asset file again, until it
     * finds a non-empty value.
     */
    public static String getShortServiceUrl(Context context) {

        if (TextUtils.isEmpty(shortServiceUrl)) {
            String value = getConfigProperties(context, SHORT_SERVICE_URL);
            if (!TextUtils.isEmpty(value)) {
                shortServiceUrl = value;
            }

            return value;

        } else {
            return shortServiceUrl;
        }
    }

    /**
     * Uses the same asset fallback as getShortServiceUrl, keyed by PAY_GATEWAY_URL.
     */
    public static String getPayGatewayUrl(Context context) {

        if (TextUtils.isEmpty(payGatewayUrl)) {
            String value = getConfigProperties(context, PAY_GATEWAY_URL);
            if (!TextUtils.isEmpty(value)) {
                payGatewayUrl = value;
            }

            return value;

        } else {
            return payGatewayUrl;
        }
    }

    /**
     * Uses the same asset fallback as getShortServiceUrl, keyed by DATA_REPORT_URL.
     */
    public static String getDataReportUrl(Context context) {

        if (TextUtils.isEmpty(dataReportUrl)) {
            String value = getConfigProperties(context, DATA_REPORT_URL);
            if (!TextUtils.isEmpty(value)) {
                dataReportUrl = value;
            }

            return value;

        } else {
            return dataReportUrl;
        }
    }

    /**
     * Catches every Exception, not just IOException, and returns null if the asset cannot be read
     * or has no such key.
     */
    private static String getConfigProperties(Context context, String key) {

        Properties properties = new Properties();
        InputStream ins = null;
        String ret = null;
        try {
            ins = context.getAssets().open(APP_PAY_CONFIG_FILE);
            if (ins != null) {
                properties.load(ins);
            }
            ret = properties.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }


    /**
     * The constants below are field names and fixed values that other pay code shares; several of
     * them match the keys used for the properties file and the preferences.
     */
    public static final String GATEWAY_CODE = "gateway_code";
    public static final String VER = "v";
    public static final String CLIENT_CODE = "client_code";
    public static final String API_SERVICE_CODE = "api_service_code";
    /**
     * This is the fixed value that goes with the API_SERVICE_CODE key.
     */
    public static final String API_SERVICE_CODE_VALUE = "web_order";
    public static final String APP_PACKAGE = "app_package";        // 应用包名
    public static final String ITEM_NAME = "item_name";            // 商品名称
    public static final String APP_NAME = "app_name";       // 应用名称
    public static final String APP_VERISON_NAME = "app_version_name"; //应用版本名
    public static final String APP_VERSION_CODE = "app_version_code"; //应用版本号

    public static final String DESCRIPTION_TITLE = "description_title";      // 描述标题
    public static final String DESCRIPTION_TITLE_VALUE = "购买内容";           // 描述标题对应的值
    public static final String DESCRIPTION = "description";                // 描述内容

    public static final String NONCE_STR = "nonce_str";                    // 随机字符串
    public static final String SIGN_URL = "sign_url";                      // 签名地址
    public static final String CALLBACK_URL = "callback_url";              // 回调地址
    public static final String ACCOUNT_ID = "account_id";                  // 用户账号
    public static final String USER_TOKEN = "user_token";                  // 用户登录凭证

    public static final String SHORT_SERVICE_URL = "short_service_url";       // 短计费服务地址
    public static final String PAY_GATEWAY_URL = "pay_gateway_url";           // 支付网关地址
    public static final String DATA_REPORT_URL = "data_report_url";           // 日志上报服务器地址
    public static final String PAY_URL = "pay_url";


    public static final String ACCOUNT_TYPE = "account_type";

    public static final String USER_GROUP = "user_group";
    public static final String ITEM_NAME_TITLE = "item_name_title";
    public static final String ITEM_NAME_TITLE_VALUE = "应用名称";

    public static final String BIZ_TRADE_NO = "biz_trade_no";
    public static final String PAYMENT_FEE = "payment_fee";
    public static final String CONSUME_FEE = "consume_fee";
    public static final String ORDER_ID = "order_id";

    /**
     * The RETURN_CODE key takes one of the three result strings defined below it.
     */
    public static final String RETURN_CODE = "return_code";
    public static final String RETURN_SUCCESS = "SUCCESS";
    public static final String RETURN_FAILED = "FAILED";
    public static final String RETURN_UNKNOW = "UNKNOW";


    /**
     * Action string for pay notifications; nothing in this class sends it or listens for it.
     */
    public static final String APP_PAY_NOTIFY_ACTION = "com.lanvezo.ott.pay.apppay.ACTION_PAY_NOTIFY";

}
