/*
 * Caches device properties read from LetvManager in static fields, so each is fetched at most once
 * in the normal case and then reused. Most getters check their field for null, call LetvManager
 * only then, and store the result. A Context argument therefore matters only on the fetch that
 * fills the field. Numeric and flag values are held boxed so that null can mean not yet fetched.
 * Per-name device and domain values are kept in two maps.
 */
package com.letv.core.utils;

import android.content.Context;

import com.android.letvmanager.LetvManager;
import com.letv.core.log.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class LetvManagerUtil {
    private static String mUiVersion = null;

    private static String mTVModel;

    private static String mDimension = null;

    private static String mUIType;

    private static String mMac;

    private static String mReleaseVersion;

    private static String mLetvUA;

    private static String mGeneralParam;

    private static String mLetvDeviceKey;

    private static String mSaleArea = null;

    private static Integer mLetvDeviceType = null;

    private static Integer mPlatform = null;

    private static Integer mCarrierState = null;

    /**
     * Keyed by the name passed to getDevice. A value stays cached even when LetvManager returned
     * null for it.
     */
    private static Map<String, String> mDevices = new HashMap<String, String>();

    /**
     * Keyed by host tag. Unlike mDevices, a null domain is not kept, so a later call asks
     * LetvManager again.
     */
    private static Map<String, String> mDomains = new HashMap<String, String>();

    private static Boolean mIsDtmb = null;

    private static Boolean mIsLetv4k = null;

    private static Boolean mIsSupportEyeProtection = null;

    private final static String TAG = "LetvManagerUtil";

    public static String getDevice(String name) {
        return getDeviceByKey(name);
    }

    private static String getDeviceByKey(String key) {
        String mDevice;
        // Using containsKey rather than a null check means a key whose lookup returned null is
        // answered from the cache on later calls instead of being fetched again.
        if (mDevices.containsKey(key)) {
            return mDevices.get(key);
        } else {
            mDevice = LetvManager.getDevice(key);
            mDevices.put(key, mDevice);
        }
        return mDevice;
    }

    public static String getDomain(Context context, String name) {
        if (name == null) {
            // A null name is rejected with a RuntimeException before the cache is read.
            throw new RuntimeException(" host tag should not null!");
        }
        String mDomain = mDomains.get(name);
        if (mDomain == null) {
            mDomain = LetvManager.getDomain(context, name);
            mDomains.put(name, mDomain);
        }
        return mDomain;
    }

    public static String getGeneralParam() {
        // A null result leaves the field null, so string getters of this form ask LetvManager
        // again on every call until a non-null value comes back.
        if (mGeneralParam == null) {
            mGeneralParam = LetvManager.getGeneralParam();
        }
        return mGeneralParam;
    }

    public static int getLetvCarrierState(Context context) {
        // The boxed field is null only before the first fetch, so the Context passed on the first
        // call decides the value for the rest of the process.
        if (mCarrierState == null) {
            mCarrierState = LetvManager.getLetvCarrierState(context);
        }
        return mCarrierState;
    }

    /**
     * 获取letv设备key
     */
    public static String getLetvDeviceKey() {
        if (mLetvDeviceKey == null) {
            mLetvDeviceKey = LetvManager.getLetvDeviceKey();
        }
        return mLetvDeviceKey;
    }

    public static int getLetvDeviceType() {
        if (mLetvDeviceType == null) {
            mLetvDeviceType = LetvManager.getLetvDeviceType();
        }
        return mLetvDeviceType;
    }

    public static String getLetvDimensions() {
        if (mDimension == null) {
            mDimension = LetvManager.getLetvDimensions();
        }
        return mDimension;
    }

    /**
     * 获取Mac地址
     */
    public static String getLetvMac() {
        if (mMac == null) {
            mMac = LetvManager.getLetvMac();
        }
        return mMac;
    }

    public static String getLetvModel() {
        if (mTVModel == null) {
            mTVModel = LetvManager.getLetvModel();
        }
        return mTVModel;
    }

    public static int getLetvPlatform() {
        if (mPlatform == null) {
            mPlatform = LetvManager.getLetvPlatform();
        }
        return mPlatform;
    }

    public static String getLetvReleaseVersion() {
        if (mReleaseVersion == null) {
            mReleaseVersion = LetvManager.getLetvReleaseVersion();
        }
        return mReleaseVersion;
    }

    public static String getLetvUA(Context context) {
        if (mLetvUA == null) {
            mLetvUA = LetvManager.getLetvUA(context);
        }
        return mLetvUA;
    }

    /**
     * 获取ui类型
     */
    public static String getLetvUiType() {
        if (mUIType == null) {
            mUIType = LetvManager.getLetvUiType();
        }
        return mUIType;
    }

    public static String getLetvUiVersion() {
        if (mUiVersion == null) {
            mUiVersion = LetvManager.getLetvUiVersion();
        }
        return mUiVersion;
    }

    public static String getSaleArea(Context context) {
        if (mSaleArea == null) {
            mSaleArea = LetvManager.getSaleArea(context);

        }
        return mSaleArea;
    }

    public static boolean isLetv4K() {
        if (mIsLetv4k == null) {
            mIsLetv4k = LetvManager.isLetv4K();
        }
        return mIsLetv4k;
    }

    public static boolean isLetvDtmb() {
        if (mIsDtmb == null) {
            mIsDtmb = LetvManager.isLetvDtmb();
        }
        return mIsDtmb;
    }

    public static boolean isSupportEyeProtection() {
        if (mIsSupportEyeProtection == null) {
            mIsSupportEyeProtection = LetvManager.isSupportEyeProtection();
        }
        return mIsSupportEyeProtection;
    }

    /**
     * 设置护眼模式
     */
    public static void setEyeProtectionMode(Context context, int eyeProtectionMode) {
        // Not cached, and updates neither mIsSupportEyeProtection nor any other field.
        LetvManager.setEyeProtectionMode(context, eyeProtectionMode);
    }

    private final static DebugLog logger = new DebugLog(LetvManagerUtil.class.getSimpleName());
}
