/*
 * Reports facts about the device the app runs on: UI version, model classification, feature
 * support (3D, Dolby, 4K, eye protection), sales area, screen metrics and an identifier. Most
 * answers ask LetvManagerUtil first and fall back to a system property or a default when that call
 * throws or yields nothing. The raw model text from getDeviceTypeTextInternal feeds two lazily
 * filled caches: mDeviceType, a DeviceType enum after alias folding, and mDevice, a DeviceProfile
 * built by DeviceProfileFactory. The UI version is not cached, and isUI30orHigher decides which
 * source several checks consult. The flag_3d, flag_db and flag_4k fields record a failed manager
 * call for getDeviceProperty to encode.
 */
package com.letv.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.letv.core.factory.DeviceProfileFactory;
import com.letv.core.device.DeviceProfile;
import com.letv.core.log.DebugLog;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * 
 * 设备管理工具类：设备UI版本(5.0/3.0/2.0/0.0)，设备类型(C1、C2、C1S...)，是否支持3D等。
 * 
 */
public class DevicesUtils {

	/**
	 * UI的版本号。
	 * 
	 */
	public enum UIVersion {
		/**
		 * Each constant's string is the exact text that getUIVersionByString compares against
		 * after it normalizes the input.
		 */
		UIVERSION_20("2.0"), UIVERSION_23("2.3"), UIVERSION_30("3.0"), UIVERSION_50("5.0"), UIVERSION_OTHER("0.0");
		final String mUIVersion;

		UIVersion(String uiVersion) {
			mUIVersion = uiVersion;
		}

		/**
		 * Parses the text as a number, folds any integer part of 3 or 4 to "3.0" and any of 5 or
		 * more to "5.0", then looks for an exact string match. For example "4.1" gives 4 and
		 * becomes "3.0", and "6.0" becomes "5.0"; "2.3" is left alone and matches UIVERSION_23;
		 * "2" is left alone, equals no constant and falls to UIVERSION_OTHER.
		 */
		public static UIVersion getUIVersionByString(String uiVersion) {
			if (uiVersion == null || uiVersion.isEmpty()) {
				return UIVERSION_OTHER;
			}

			double v = 0;
			try {
				// If parsing fails, v stays 0, so neither branch rewrites the text and the
				// original string must match a constant exactly; "abc" therefore yields
				// UIVERSION_OTHER.
				v = Double.valueOf(uiVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (((int) v) >= 3 && ((int) v) < 5) {
				uiVersion = "3.0";
			} else if (((int) v) >= 5) {
				uiVersion = "5.0";
			}

			for (UIVersion version : UIVersion.values()) {
				if (version.getUIVersion().equals(uiVersion)) {
					return version;
				}
			}
			return UIVERSION_OTHER;
		}

		public String getUIVersion() {
			return mUIVersion;
		}
	}

	/**
	 * 乐视设备类型。
	 * 
	 */
	public enum DeviceType {
		/**
		 * Each constant holds the lower-case key that getDeviceTypeByString compares against.
		 */
		DEVICE_X60("x60"),
		DEVICE_S50("s50"),
		DEVICE_S40("s40"),
		DEVICE_C1("c1"),
		DEVICE_C1S("c1s"),
		DEVICE_OTHER("other"),
		DEVICE_MAX70("max70"),
		DEVICE_MAX470("max470"),
		DEVICE_S250F("s250f"),
		DEVICE_S250U("s250u"),
		DEVICE_X355P("x355p"),
		DEVICE_X350U("x350u"),
		DEVICE_X365("x365"),
		DEVICE_X343S("x343s"),
		DEVICE_X340S("x340s"),
		DEVICE_S243F("s243f"),
		DEVICE_MAX3120("max3120"),
		DEVICE_NEWC1S("newc1s"),
		DEVICE_C2("c2"),
		DEVICE_T1S("t1s"),
		DEVICE_S240F("s240f"),
		DEVICE_MXYTV("mxytv"),
		DEVICE_GS39("gs39"),
		DEVICE_RECOVERY("0radixROM"),
		DEVICE_S255U("s255u"),
		DEVICE_MAX365("max365"),
		DEVICE_U2("u2"),
		DEVICE_G1("g1"),
		DEVICE_X440("x440"),
		DEVICE_X443("x443"),
		DEVICE_X443P("x443p"),
		DEVICE_X449("x449"),
		DEVICE_X449P("x449p"),
		DEVICE_X450("x450"),
		DEVICE_X450P("x450p"),
		DEVICE_X455("x455"),
		DEVICE_X455C("x455c"),
		DEVICE_X465("x465"),
		DEVICE_X465C("x465c"),
		DEVICE_UMAX120S("umax120s"),
		DEVICE_UMAX85("umax85");

		final String mDeviceType;

		DeviceType(String deviceType) {
			mDeviceType = deviceType;
		}

		/**
		 * Lower-cases the input with the default locale and returns the first constant whose key
		 * is equal to it, or DEVICE_OTHER if none is; deviceType must not be null because it is
		 * dereferenced at once.
		 */
		public static DeviceType getDeviceTypeByString(String deviceType) {
			deviceType = deviceType.toLowerCase();
			for (DeviceType type : DeviceType.values()) {
				if (type.getDeviceType().equals(deviceType)) {
					return type;
				}
			}
			return DEVICE_OTHER;
		}

		/**
		 * Treats seven types as boxes: C1, C1S, NEWC1S, C2, T1S, U2 and G1. isNeedCountBuffer
		 * tests the same seven types on its own.
		 */
		public static boolean isLetvBox(DeviceType deviceType) {
			if (deviceType == DEVICE_C1 || deviceType == DEVICE_C1S || deviceType == DEVICE_NEWC1S || deviceType == DEVICE_C2
					|| deviceType == DEVICE_T1S || deviceType == DEVICE_U2 || deviceType == DEVICE_G1) {
				return true;
			}
			return false;
		}

		public String getDeviceType() {
			return mDeviceType;
		}
	}

	/** 乐视C1 */
	public static final String TYPE_C1 = "c1";
	/**
	 * TYPE_C1A and TYPE_C1B have no DeviceType constant; the private getDeviceType matches them as
	 * substrings and folds both to TYPE_C1S.
	 */
	public static final String TYPE_C1A = "c1a";
	public static final String TYPE_C1B = "c1b";
	/** 乐视C1S */
	public static final String TYPE_C1S = "c1s";
	public static final String TYPE_C1SB = "c1s-b";
	/** 乐视G1 */
	public static final String TYPE_G1 = "g1";
	/** 乐视C2 */
	public static final String TYPE_C2 = "c2";
	public static final String TYPE_U1 = "u1";
	public static final String TYPE_U2 = "u2";
	public static final String TYPE_U3 = "u3";
	public static final String TYPE_U4 = "u4";
	public static final String TYPE_CES65 = "ces65";

	public static final String TYPE_T1S = "t1s";
	public static final String TYPE_NEWC1S = "newc1s";
	public static final String TYPE_S250F = "s250f";
	public static final String TYPE_S240F = "s240f";
	public static final String TYPE_S243F = "s243f";
	/** 乐视网络机顶盒S250u（4k） */
	public static final String TYPE_S250U = "s250u";
	/** 乐视S255U */
	public static final String TYPE_S255U = "s255u";
	public static final String TYPE_MAX3120 = "max3120";
	public static final String TYPE_MAX455B = "max455b";
	public static final String TYPE_MAX455O = "max455o";
	public static final String TYPE_X60 = "x60";
	public static final String TYPE_X465 = "x465";
	public static final String TYPE_X465C = "x465c";
	public static final String TYPE_X455 = "x455";
	public static final String TYPE_X455C = "x455c";

	public static final String TYPE_MAX465B = "max465b";
	public static final String TYPE_MAX465C = "max465c";
	public static final String TYPE_MAX465OC = "max465oc";
	public static final String TYPE_X350N = "x350n";
	public static final String TYPE_X350U = "x350u";
	public static final String TYPE_X355P = "x355p";
	public static final String TYPE_X340N = "x340n";
	public static final String TYPE_X340S = "x340s";
	public static final String TYPE_MAX470 = "max470";
	public static final String TYPE_MAX470S = "max470s";
	public static final String TYPE_X365 = "x365";

	public static final String TYPE_MAX55B = "max55b";
	public static final String TYPE_MAX365 = "max365";
	public static final String TYPE_X343S = "x343s";
	public static final String TYPE_X349 = "x349";
	public static final String TYPE_X440 = "x440";
	public static final String TYPE_X443 = "x443";
	public static final String TYPE_X443P = "x443p";
	public static final String TYPE_X449 = "x449";
	public static final String TYPE_X449P = "x449p";
	public static final String TYPE_X450 = "x450";
	public static final String TYPE_X450P = "x450p";
	public static final String TYPE_RECOVERY = "0radixROM";
	public static final String TYPE_MAX475 = "max475";
	public static final String TYPE_MAX70 = "max70";
	public static final String TYPE_MXYTV = "mxytv";
	public static final String TYPE_GS39 = "gs39";

	public static final String TYPE_OTHER = "other";
	public static final String TYPE_PHI49 = "phi49";
	public static final String TYPE_PHI55 = "phi55";
	public static final String TYPE_S40 = "s40";
	public static final String TYPE_S50 = "s50";

	public static final String TYPE_UMAX120S = "umax120s";
	public static final String TYPE_UMAX85 = "umax85";
	public static final String TYPE_SHM6 = "shm6";

	/**
	 * getLetvPlatform returns -1 when the manager call throws, a value outside the 0 to 8 range of
	 * these codes.
	 */
	public static final int PLATFORM_6A801 = 0;
	public static final int PLATFORM_6A918 = 1;
	public static final int PLATFORM_6A928 = 2;
	public static final int PLATFORM_6A938 = 3;
	public static final int PLATFORM_APQ8064 = 4;
	public static final int PLATFORM_APQ8094 = 5;
	public static final int PLATFORM_APQ8096 = 6;
	public static final int PLATFORM_S905 = 7;
	public static final int PLATFORM_S812 = 8;

	/**
	 * UI_TYPE_ATV_PREFIX is only a prefix, which isAndroidTV tests with startsWith against
	 * getUIType(); the other values are whole UI type strings.
	 */
	public static final String UI_TYPE_US = "us";
	public static final String UI_TYPE_OTT_CN = "ott_cn";
	public static final String UI_TYPE_HK = "hk";
	public static final String UI_TYPE_OTT = "ott";
	public static final String UI_TYPE_FULL_CN = "full_cn";
	public static final String UI_TYPE_FULL_US = "full_us";
	public static final String UI_TYPE_FULL = "full";
	public static final String UI_TYPE_ATV_PREFIX = "atv";
	public static final String UI_TYPE_ATV_US = "atv_us";
	public static final String UI_TYPE_CIBN = "cibn";
	public static final String UI_TYPE_CIBN_UEC = "cibn_uec";
	public static final String UI_TYPE_GAME_CIBN = "game_cibn";

	public static final int PICTURE_MODE_STANDARD = 0;
	public static final int PICTURE_MODE_PROTECTED = 1;

	/**
	 * The UI-type fallback in getSalesArea can only produce HK, IN, TW or US, never AREA_CN.
	 */
	public static final String AREA_CN = "CN";
	public static final String AREA_US = "US";
	public static final String AREA_HK = "HK";
	public static final String AREA_TW = "TW";
	public static final String AREA_IN = "IN";

	private static final String UIVERSION = "uiversion";
	private static final String DEVICETYPE = "devicetype";
	private static final String TYPE3D = "type3d";
	private static final String MAINDATA = "maindata";
	private static final String DEVICEDATA = "devicedata";
	private static final String ZERO = "0";
	private static final String UITYPE_OTHER = "0.0";
	private static final String UITYPE_20 = "2.0";
	private static final String UITYPE_23 = "2.3";
	private static final String UITYPE_30 = "3.0";
	private static final String UITYPE_50 = "5.0";
	/**
	 * These strings are compared with DeviceProfile.getDeviceType() in is3DPermitted,
	 * isOtherDevice and isOtherUI, not with DeviceType values.
	 */
	private static final String DEVICE_OTHER = "DEVICE_OTHER";
	private static final String DEVICE_S50 = "DEVICE_S50";
	private static final String UPPERCASE3D = "3D";
	private static final String LOWERCASE3D = "3d";
	/**
	 * System property keys read as fallbacks: the product name by getDeviceTypeTextInternal, the
	 * variant by isS503D, the UI version by getRealUIVersion, and the series by getHisenseSeries.
	 */
	private static final String LETVPRODUCTNAME = "ro.letv.product.name";
	private static final String LETVPRODUCTVARIANT = "ro.letv.product.variant";
	private static final String LETVUIVERSION = "ro.letv.ui";
	private static final String HISENSEPRODUCTSERIES = "ro.product.series";

	/**
	 * getTerminalSeries returns the build model unchanged only when it equals one of these entries
	 * exactly; any other model gets a suffix or replacement picked by device type.
	 */
	public static final String[] NEW_DEVICE_MODEL = { "Letv C1", "Letv C1S", "Letv T1S", "Letv New C1S", "Letv U1", "Letv G1", "Letv U2",
			"Letv U3", "LBA-010-CH", "Letv G1", "Letv S50", "Letv S40", "Letv X50 Air", "Letv X3-55 Pro", "Letv X3-55", "Letv Max3-120",
			"Letv Max3-65", "Letv X3-65", "Letv S50 Air", "Letv S40 Air", "Letv S40 Air L", "Letv S43 Air", "Letv X3-43", "Letv X3-40",
			"Letv X3-40S", "Letv X3-43S", "Letv GS39", "Letv Max4-70", "Letv X3-50 UHD", "Letv X3-50", "Letv Max4-65 Curved", "Letv CES65",
			"Letv uMax120" };

	private static final String HISENSE_SERIES = "hisense_series";

	/**
	 * Each of the gesture and key checks accepts two codes; the gesture checks also require that
	 * isOtherDevice() is false.
	 */
	private static final int KEYCODE_GESTURE_LEFT_228 = 228;
	private static final int KEYCODE_GESTURE_RIGHT_229 = 229;
	private static final int KEYCODE_LETV_234 = 234;
	private static final int KEYCODE_GESTURE_LEFT_4407 = 4407;
	private static final int KEYCODE_GESTURE_RIGHT_4408 = 4408;
	private static final int KEYCODE_LETV_4415 = 4415;
	private static final int KEYCODE_LIST_224 = 224;
	private static final int KEYCODE_LIST_225 = 225;
	private static final int KEYCODE_LIST_257 = 257;

	private static final int UIVERSION_CODE_30 = 3;
	private static final int UIVERSION_CODE_50 = 5;

	private static final String TAG = "DevicesUtils";

	private static final boolean mThirdDevicePermitted = false;


	public static boolean IsThirdDevicePermmited() {
		return mThirdDevicePermitted;
	}

	/**
	 * Each flag is reset at the start of its feature check and set true only when the manager call
	 * for that feature threw; getDeviceProperty encodes a true flag as 2.
	 */
	private static boolean flag_3d = false;
	private static boolean flag_4k = false;
	private static boolean flag_db = false;

	/**
	 * Identifier cache shared by getDeviceId and getIEMI; whichever of them first stores a value
	 * decides what both return afterwards.
	 */
	private static String DEVICE_ID = null;

	private static final DebugLog logger = new DebugLog(TAG);

	private static String strDeviceType = ZERO;

	private static String strUIVersion = ZERO;
	private static String strType3D = ZERO;
	private static String strHisenseSeries = null;

	/**
	 * Catching Throwable also covers Errors such as a missing class or method, so any failure of
	 * the manager call yields 0.
	 */
	public static int getCIBNVerificationCode(Context context) {
		int code = 0;
		try {
			code = LetvManagerUtil.getLetvCarrierState(context);
			logger.info("isCIBNVerified: " + code);
		} catch (Throwable e) {
			e.printStackTrace();
			code = 0;
		}
		return code;
	}

	/**
	 * Returns the density as text, for example a density of 1.5 gives "1.5".
	 */
	public static String getDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density + "";
	}

	/**
	 * One-shot log switches, so each message is written at most once per process; isLogInnerType
	 * is shared by getDeviceType(String) and getDevice(String), so only whichever runs first logs.
	 */
	private static boolean isLogType = true;
	private static boolean isLogType3d = true;
	private static boolean isLogUIVersion = true;
	private static boolean isLogInnerType = true;

	/**
	 * 获取设备类型。
	 * 
	 * @return 当前设备类型。
	 */
	public static int getDeviceClass() {
		// Falls back to 1 whenever the manager call throws.
		int deviceType = 1;
		try {
			deviceType = LetvManagerUtil.getLetvDeviceType();
			logger.info("getDeviceClass: deviceType = " + deviceType);
		} catch (Throwable e) {
			deviceType = 1;
		}
		return deviceType;
	}

	/**
	 * Uses TelephonyManager.getDeviceId first; unlike getIEMI it neither checks READ_PHONE_STATE
	 * nor catches the SecurityException Android raises without that permission.
	 */
	public static String getDeviceId(@NonNull Context context) {
		if (DEVICE_ID != null) {
			return DEVICE_ID;
		}
		TelephonyManager telephonyManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManage != null) {
			DEVICE_ID = telephonyManage.getDeviceId();
		}
		// When no telephony ID is available, the MD5 of the MAC address becomes the ID. If the MAC
		// is blank as well, "" is returned without caching, so the next call tries again.
		if (StringUtils.isBlank(DEVICE_ID)) {
			String mac = SystemUtil.getMacAddress();
			if (StringUtils.isBlank(mac))
				return "";
			DEVICE_ID = StringUtils.md5Helper(mac);
		}
		return DEVICE_ID;
	}

	/**
	 * Returns null on any failure. The log only says whether a key came back, so the key itself is
	 * never written out. isSupportDeviceBind treats a blank result as "no binding".
	 */
	public static String getDeviceKey() {
		String deviceKey = null;
		try {
			deviceKey = LetvManagerUtil.getLetvDeviceKey();
			logger.info("getDeviceKey: deviceKey " + (deviceKey == null ? "is null" : "obtained"));
		} catch (Throwable e) {
			deviceKey = null;
		}
		return deviceKey;
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * Builds "a_b_c" for 3D, Dolby and 4K, where each part is 2 if that manager call threw, 1 if
	 * the feature is supported and 0 otherwise. For example, a failed dimension call, Dolby
	 * allowed and no 4K give "2_1_0". Each check must run before its flag is read because the
	 * check resets and sets the flag. isLetv4K caches its answer, so flag_4k keeps whatever the
	 * first 4K check left.
	 */
	public static String getDeviceProperty() {
		StringBuilder deviceProperty = new StringBuilder();
		boolean is3d = is3DPermitted();
		int is3dType = flag_3d ? 2 : (is3d ? 1 : 0);
		boolean isDB = isDolbyPermitted();
		int dbType = flag_db ? 2 : (isDB ? 1 : 0);
		boolean isLetv4K = isLetv4K();
		int letv4KType = flag_4k ? 2 : (isLetv4K ? 1 : 0);
		deviceProperty.append(is3dType + "_" + dbType + "_" + letv4KType);
		return deviceProperty.toString();
	}

	private static final String mEndTime = "2016-02-25 23:59:59";
	/**
	 * Cache for isLetv4K; null means not yet computed.
	 */
	private static Boolean mIs4KSupported = null;
	private static Boolean mIsSupportPreBuffering = null;



	/**
	 * Cache for getDeviceType(); filled on first call and never cleared.
	 */
	private static DeviceType mDeviceType = null;

	/**
	 * Resolves the raw model text to a DeviceType once per process. Profile-based checks use
	 * getDevice() instead, which reads the same raw text.
	 */
	@Deprecated
	public static DeviceType getDeviceType() {
		if (mDeviceType == null) {
			mDeviceType = getDeviceType(getDeviceTypeTextInternal());
		}
		return mDeviceType;
	}

	/**
	 * Lower-cases the text and folds known aliases by substring, in this order, with the first hit
	 * winning. For example "letv_x60_pro" becomes "x60", "s243f" becomes "s240f", anything
	 * containing "u3" becomes "u2", "c1a" or "c1b" becomes "c1s", and "shm6" becomes "newc1s".
	 * Text that matches no rule is passed on unchanged for an exact lookup, which gives
	 * DEVICE_OTHER when nothing equals it.
	 */
	private static DeviceType getDeviceType(String deviceTypeText) {
		if (StringUtils.isBlank(deviceTypeText)) {
			strDeviceType = TYPE_OTHER;
			return DeviceType.DEVICE_OTHER;
		} else if (deviceTypeText != null) {
			deviceTypeText = deviceTypeText.toLowerCase(Locale.getDefault());

			if (deviceTypeText.contains("x60")) {
				deviceTypeText = TYPE_X60;
			} else if (deviceTypeText.contains("s50")) {
				deviceTypeText = TYPE_S50;
			} else if (deviceTypeText.contains("s40")) {
				deviceTypeText = TYPE_S40;
			} else if (deviceTypeText.contains("s243f")) {
				deviceTypeText = TYPE_S240F;
			} else if (deviceTypeText.contains(TYPE_U3)) {
				deviceTypeText = TYPE_U2;
			} else if (deviceTypeText.contains(TYPE_MAX70)) {
				deviceTypeText = TYPE_MAX70;
			} else if (!deviceTypeText.contains(TYPE_C1A)) {//C1A-C1S
				if (deviceTypeText.contains(TYPE_C1B)) {//C1B-C1S
					deviceTypeText = TYPE_C1S;
				} else if (deviceTypeText.contains(TYPE_SHM6)) {
					deviceTypeText = TYPE_NEWC1S;
				}
			} else {
				deviceTypeText = TYPE_C1S;
			}
		}

		// Logs the folded text only on the first resolution in the process.
		if (isLogInnerType) {
			isLogInnerType = false;
			logger.info("get from system command, type:" + deviceTypeText);
		}

		return DeviceType.getDeviceTypeByString(deviceTypeText);
	}

	public static String getDeviceTypeText() {
		return getDeviceTypeTextInternal();
	}

	/**
	 * Asks the manager for the model only on UI 3.0 or higher. The product-name property is used
	 * when the UI is older, when the call throws, or when StringUtils.equalsNull rejects its
	 * result. Each call re-reads the UI version through isUI30orHigher.
	 */
	private static String getDeviceTypeTextInternal() {
		String type = null;
		if (isUI30orHigher()) {
			try {
				type = LetvManagerUtil.getLetvModel();
			} catch (Throwable e) {
				logger.warn("LetvManager getLetvModel fucntion is not supported.");
			}

			if (isLogType) {
				isLogType = false;
				logger.info("get from LetvManager, type:" + type);
			}
		}
		if (StringUtils.equalsNull(type)) {
			type = SystemUtil.getSystemProperty(LETVPRODUCTNAME);
		}
		return type;
	}

	/**
	 * 获取HISENSE的terminal series
	 */
	private static String getHisenseSeries() {
		return SystemUtil.getSystemProperty(HISENSEPRODUCTSERIES);
	}

	/**
	 * 获取IEMI
	 */
	public static String getIEMI(Context context) {
		// Works like getDeviceId, but substitutes the application context for a null one, reads
		// the telephony ID only when READ_PHONE_STATE is granted, and returns "" instead of
		// propagating any Throwable.
		String IEMI = "";
		try {
			if (context == null) {
				context = ContextProvider.getApplicationContext();
			}
			if (DEVICE_ID != null) {
				return DEVICE_ID;
			}
			// Checks the permission against this process's own pid and uid, so a denied permission
			// skips straight to the MAC-based fallback.
			if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager telephonyManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManage != null) {
					DEVICE_ID = telephonyManage.getDeviceId();
					logger.info("Permission granted. Get device id:" + DEVICE_ID);
				}
			}
			if (StringUtils.isBlank(DEVICE_ID)) {
				String mac = SystemUtil.getMacAddress();
				if (StringUtils.isBlank(mac))
					return "";
				DEVICE_ID = StringUtils.md5Helper(mac);
			}
			IEMI = DEVICE_ID;
		} catch (Throwable e) {
			logger.warn("getIEMI error");
			e.printStackTrace();
		}
		return IEMI;
	}

	/**
	 * Starts at -1 so that a failed manager call is reported as -1; the result is logged on every
	 * call.
	 */
	public static int getLetvPlatform() {
		int mLetvPlatform = -1;
		try {
			mLetvPlatform = LetvManagerUtil.getLetvPlatform();
		} catch (Throwable e) {
			logger.info("LetvManager getLetvPlatform fucntion is not supported.");
		}
		logger.info("LetvPlatform = " + mLetvPlatform);
		return mLetvPlatform;
	}

	/**
	 * Keeps "" when the manager call throws.
	 */
	public static String getLetvReleaseVersion() {
		String mLetvReleaseVersion = "";
		try {
			mLetvReleaseVersion = LetvManagerUtil.getLetvReleaseVersion();
		} catch (Throwable e) {
			logger.info("LetvManager getLetvReleaseVersion fucntion is not supported.");
		}
		logger.info("LetvReleaseVersion = " + mLetvReleaseVersion);
		return mLetvReleaseVersion;
	}

	public static String getPartner() {
		return "";
	}


	/**
	 * Not cached; every call queries the manager again and logs, then falls back to the ro.letv.ui
	 * property when StringUtils.equalsNull rejects the manager's answer.
	 */
	private static String getRealUIVersion() {
		String realUIVersion = "";
		try {
			realUIVersion = LetvManagerUtil.getLetvUiVersion();
		} catch (Throwable e) {
			logger.warn("LetvManager getLetvUiVersion fucntion is not supported.");
		}

		logger.info("get from LetvManager, uiVersion:" + realUIVersion);
		if (StringUtils.equalsNull(realUIVersion)) {
			realUIVersion = SystemUtil.getSystemProperty(LETVUIVERSION);
		}
		return realUIVersion;
	}


	/**
	 * Formats width and height as "width*height", for example "1920*1080".
	 */
	public static String getResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * Uses the manager's sales area when it is non-empty. If getSaleArea itself throws, the catch
	 * returns the initial "" and the UI-type fallback is not tried.
	 */
	public static String getSalesArea(Context context) {
		String saleArea = "";
		try {
			saleArea = LetvManagerUtil.getSaleArea(context);
			logger.info("getSalesArea: saleArea from LetvManager.getSaleArea is " + saleArea);

			// TextUtils.isEmpty is also true for null, so a null area from the manager also goes
			// to the UI-type fallback.
			if (TextUtils.isEmpty(saleArea)) {
				String letvUiType = getUIType();
				DebugLog.info(TAG, "getSalesArea: letvUiType from LetvManager.getLetvUiType is " + letvUiType);
				if (!StringUtils.isStringEmpty(letvUiType)) {
					// The UI type is upper-cased and tested by substring in the order HK, IN, TW,
					// US, and the first hit wins. For example "full_us" becomes "FULL_US", which
					// gives AREA_US, while "ott_cn" matches none and the area stays empty.
					letvUiType = letvUiType.toUpperCase();
					if (letvUiType.contains("HK")) {
						saleArea = AREA_HK;
					} else if (letvUiType.contains("IN")) {
						saleArea = AREA_IN;
					} else if (letvUiType.contains("TW")) {
						saleArea = AREA_TW;
					} else if (letvUiType.contains("US")) {
						saleArea = AREA_US;
					}
				}

				logger.info("getSaleArea:" + saleArea);
				if (saleArea == null) {
					saleArea = "";
				}
			}
		} catch (Throwable e) {
			logger.info("getSalesArea error");
			e.printStackTrace();
		}
		return saleArea;
	}

	public static float getScreenDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	public static float getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Reads metrics through the dialog's own window, so the dialog must already have a window.
	 */
	public static float getScreenHeight(Dialog dialog) {
		DisplayMetrics dm = new DisplayMetrics();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static String getTerminalSeries() {
		logger.info("getTerminalSeries");
		String terminalSeries = "";
		boolean isHisense = "hisense".equalsIgnoreCase("letv");
		if (isHisense) {
			String ss = getHisenseSeries();
			if (!StringUtils.isBlank(ss)) {
				if (ss.length() > 0 && ss.contains(HISENSEPRODUCTSERIES)) {
					terminalSeries = ss.substring(HISENSEPRODUCTSERIES.length() + 5, ss.length() - 1);
				}
			}
		}
		if (!StringUtils.isBlank(terminalSeries)) {
			return terminalSeries;
		}
		// Starts from the build model. If that is empty, it reads the same static field again by
		// reflection and uses "-" if reflection fails.
		terminalSeries = Build.MODEL;
		if (TextUtils.isEmpty(terminalSeries)) {
			try {
				Build build = new Build();
				Class clz = Build.class;
				Field field = clz.getField("MODEL");
				String value = (String) field.get(build);
				terminalSeries = value;
			} catch (Exception ex) {
				logger.info("getTerminalSeries exception:");
				terminalSeries = "-";
				ex.printStackTrace();
			}
		}
		// An exact match against NEW_DEVICE_MODEL means the model is returned as it is; only
		// unmatched models get a type-based adjustment.
		boolean found = false;
		for (String s : NEW_DEVICE_MODEL) {
			if (terminalSeries.equals(s)) {
				found = true;
				break;
			}
		}

		// Some types append a suffix to the model, for example model "Box" on DEVICE_C1S becomes
		// "Box_C1S_UI_2". Others replace the model outright: GS39 gives "GS39", S255U gives
		// "S250U", X355P gives "X355P" and MAX3120 gives "MAX3120". Any type not listed keeps the
		// model unchanged.
		if (!found) {
			DeviceType deviceType = getDeviceType();
			if (deviceType == DeviceType.DEVICE_S50) {
				terminalSeries += " S50";
			} else if (deviceType == DeviceType.DEVICE_S40) {
				terminalSeries += " S40";
			} else if (deviceType == DeviceType.DEVICE_MXYTV) {
				terminalSeries += " MXYTV";
			} else if (deviceType == DeviceType.DEVICE_C1) {
				terminalSeries += "_UI_2";
			} else if (deviceType == DeviceType.DEVICE_C1S) {
				terminalSeries += "_C1S_UI_2";
			} else if (deviceType == DeviceType.DEVICE_NEWC1S) {
				terminalSeries += "_NEWC1S";
			} else if (deviceType == DeviceType.DEVICE_C2) {
				terminalSeries += "_C2";
			} else if (deviceType == DeviceType.DEVICE_MAX70) {
				terminalSeries += "_MAX70";
			} else if (deviceType == DeviceType.DEVICE_T1S) {
				terminalSeries += "_T1S_UI20";
			} else if (deviceType == DeviceType.DEVICE_S250F) {
				terminalSeries += "_S250F";
			} else if (deviceType == DeviceType.DEVICE_S240F) {
				terminalSeries += "_S240F";
			} else if (deviceType == DeviceType.DEVICE_GS39) {
				terminalSeries = TYPE_GS39.toUpperCase();
			} else if (deviceType == DeviceType.DEVICE_RECOVERY) {
				terminalSeries = TYPE_RECOVERY;
			} else if (deviceType == DeviceType.DEVICE_S255U) {
				terminalSeries = TYPE_S250U.toUpperCase();
			} else if (deviceType == DeviceType.DEVICE_X355P) {
				terminalSeries = TYPE_X355P.toUpperCase();
			} else if (deviceType == DeviceType.DEVICE_MAX3120) {
				terminalSeries = TYPE_MAX3120.toUpperCase();
			}
			logger.info("getTerminalSeries,DeviceType:" + deviceType + ";terminalSeries:" + terminalSeries);
		}
		return terminalSeries;
	}

	/**
	 * Returns "" when the manager call throws; the result is logged on every call, so frequent
	 * callers such as isAndroidTV and getSalesArea each query the manager anew.
	 */
	public static String getUIType() {
		String uiType = "";
		try {

			uiType = LetvManagerUtil.getLetvUiType();
		} catch (Throwable e) {
			logger.warn("LetvManager getLetvUiType fucntion is not supported.");
			e.printStackTrace();
		}
		logger.info("get from LetvManager, uiType:" + uiType);
		return uiType;
	}

	/**
	 * 获取UI的版本号。
	 * 
	 * @return 当前UI版本号。
	 */
	public static UIVersion getUIVersion() {
		// Not cached: each call goes through getRealUIVersion and therefore through the manager.
		return UIVersion.getUIVersionByString(getRealUIVersion());
	}

	/**
	 * 是否支持3D。
	 * 
	 * @return True，支持；否则返回false。
	 */
	public static boolean is3DPermitted() {
		// Resets flag_3d, then decides the answer by UI version. On UI 3.0 or higher the answer is
		// true only when getLetvDimensions returns exactly "3D", upper-case, and flag_3d is set if
		// that call throws. Below 3.0 the device profile decides.
		flag_3d = false;
		boolean is3d = true;

		DeviceProfile device = getDevice();
		boolean deviceIs3d = device.is3DSupported();

		//S50非3D版本不支持3D
		boolean isS503D = isS503D();
		// Below UI 3.0, an S50 profile without the "3d" product variant is forced to false.
		// Otherwise isOtherDevice() forces true, and in every other case the profile's own value
		// stands.
		if (device.getDeviceType().equals(DEVICE_S50) && !isS503D) {
			deviceIs3d = false;
		} else if (isOtherDevice()) {
			deviceIs3d = true;
		}

		getUIVersion();
		if (isUI30orHigher()) {
			String dimension = "";
			try {
				dimension = LetvManagerUtil.getLetvDimensions();
			} catch (Throwable e) {
				logger.warn("LetvManager getLetvDimensions fucntion is not supported.");
				flag_3d = true;
				dimension = "";
			}

			if (isLogType3d) {
				isLogType3d = false;
				logger.info("get from LetvManager, type3d:" + dimension);
			}

			// A null-like or any other dimension string, including lower-case "3d", counts as not
			// 3D.
			if (StringUtils.equalsNull(dimension)) {
				is3d = false;
			} else if (!dimension.equals(UPPERCASE3D)) {
				is3d = false;
			}
		} else {
			is3d = deviceIs3d;
		}
		return is3d;
	}

	/**
	 * UI类型以atv开头时为Android TV。
	 */
	public static boolean isAndroidTV() {
		// A null UI type counts as not an Android TV.
		boolean b = false;
		String uiType = getUIType();
		if (uiType != null && uiType.startsWith(DevicesUtils.UI_TYPE_ATV_PREFIX)) {
			b = true;
		}
		return b;
	}

	public static boolean isAnimationPermitted() {
		return getDevice().isAnimationSupported();
	}

	public static boolean isAppUtpPermitted() {
		return true;
	}

	public static boolean isAudioCtrlPermitted() {
		return getDevice().isAudioCtrlSupported();
	}

	/**
	 * 判断是否支持后台直播流，支持的设备有：DEVICE_X60、DEVICE_MAX70
	 * 
	 * @return true：支持后台直播流；false：不支持后台直播流
	 */
	@Deprecated
	public static boolean isBackgroundLivePermitted() {
		// Reads the cached enum, so only X60 and MAX70, as resolved once by getDeviceType(),
		// qualify.
		DeviceType deviceType = getDeviceType();
		if (deviceType == DeviceType.DEVICE_X60 || deviceType == DeviceType.DEVICE_MAX70) {
			return true;
		}
		return false;
	}

	public static boolean isBufferPolicyForBox() {
		DeviceProfile device = getDevice();
		return device.isBufferPolicyForBox();
	}

	public static boolean isDevicesSupportHardAccelerater() {
		return true;
	}

	/**
	 * Starts from "true" so that a failed manager call leaves Dolby allowed. Only a
	 * case-insensitive "false" denies it, and null or any other text permits it. The result is
	 * still false on an "other device".
	 */
	public static boolean isDolbyPermitted() {
		flag_db = false;
		String isdb = "true";
		try {
			isdb = LetvManagerUtil.getDevice("isdolby");
		} catch (Throwable e) {
			logger.warn("LetvManager getDevice fucntion is not supported.");
			flag_db = true;
		}

		if (isdb != null) {
			isdb = isdb.toLowerCase();
		}

		logger.info("isDolbyPermitted, getDevice isdobly:" + isdb);
		return !"false".equals(isdb) && !isOtherDevice();
	}

	//是否过滤杜比音轨
	public static boolean isFilterDB() {
		// Inverse of isDolbyPermitted, and it repeats the manager query and resets flag_db on
		// every call.
		return !isDolbyPermitted();
	}

	public static boolean isGestureLeftKeyCode(int keyCode) {
		boolean b = false;
		if (!isOtherDevice()) {
			if (keyCode == KEYCODE_GESTURE_LEFT_228 || keyCode == KEYCODE_GESTURE_LEFT_4407) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Accepts 229 or 4408, but only when the device is not an "other device".
	 */
	public static boolean isGestureRightKeyCode(int keyCode) {
		boolean b = false;
		if (!isOtherDevice()) {
			if (keyCode == KEYCODE_GESTURE_RIGHT_229 || keyCode == KEYCODE_GESTURE_RIGHT_4408) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Computes the answer once and caches it. The S250U default survives only when the manager
	 * call throws; otherwise the manager's answer overrides it. flag_4k is written only on that
	 * first computation.
	 */
	public static boolean isLetv4K() {
		if (mIs4KSupported != null) {
			return mIs4KSupported;
		}
		flag_4k = false;
		//超级盒子默认4K，以LetvManager返回为准
		boolean is4K = getDeviceType() == DeviceType.DEVICE_S250U;
		try {
			is4K = LetvManagerUtil.isLetv4K();
		} catch (Throwable e) {
			logger.warn("LetvManager isLetv4K fucntion is not supported.");
			flag_4k = true;
		}
		mIs4KSupported = is4K;
		return is4K;
	}

	public static boolean isLetvBox() {
		return getDevice().isLetvBox();
	}

	/**
	 * Accepts 234 or 4415 on any device, with no device-type check.
	 */
	public static boolean isLetvKeyCode(int keyCode) {
		if (keyCode == KEYCODE_LETV_234 || keyCode == KEYCODE_LETV_4415) {
			return true;
		}
		return false;
	}

	/**
	 * Always true below UI 3.0; from 3.0 up, true only for the seven box types.
	 */
	public static boolean isNeedCountBuffer() {
		DeviceType deviceType = getDeviceType();
		return !isUI30orHigher() || deviceType == DeviceType.DEVICE_C1 || deviceType == DeviceType.DEVICE_C1S
				|| deviceType == DeviceType.DEVICE_G1 || deviceType == DeviceType.DEVICE_C2 || deviceType == DeviceType.DEVICE_T1S
				|| deviceType == DeviceType.DEVICE_U2 || deviceType == DeviceType.DEVICE_NEWC1S;
	}

	/**
	 * Uses the profile's pause type; the equals chain dereferences it, so the profile must supply
	 * a non-null value. Below UI 3.0 the answer is always true.
	 */
	public static boolean isNeedPause() {
		String pauseType = getDevice().getPauseType();
		logger.info("isNeedPause:" + pauseType);
		return !isUI30orHigher() || pauseType.equals(TYPE_C1) || pauseType.equals(TYPE_C1S) || pauseType.equals(TYPE_G1)
				|| pauseType.equals(TYPE_C2) || pauseType.equals(TYPE_T1S) || pauseType.equals(TYPE_U2) || pauseType.equals(TYPE_NEWC1S)
				|| pauseType.equals(TYPE_MXYTV) || pauseType.equals(TYPE_GS39) || pauseType.equals(TYPE_RECOVERY)
				|| pauseType.equals(TYPE_OTHER) || pauseType.equals(TYPE_S40);
	}

	/**
	 * 是“other device"：设备类型为DEVICE_OTHER且UI版本为UIVERSION_OTHER。
	 */
	public static boolean isOtherDevice() {
		return getDevice().getDeviceType().equals(DEVICE_OTHER) && getUIVersion() == UIVersion.UIVERSION_OTHER;
	}

	/**
	 * Same test as isOtherDevice with the two conditions in reverse order, plus a one-time log of
	 * both values.
	 */
	public static boolean isOtherUI() {
		if (isLogUIVersion) {
			isLogUIVersion = false;
			logger.info("uiversion = " + getUIVersion() + "   deviceType = " + getDevice().getDeviceType());
		}
		return getUIVersion() == UIVersion.UIVERSION_OTHER && getDevice().getDeviceType().equals(DEVICE_OTHER);
	}

	/**
	 * True only when the variant property is exactly lower-case "3d".
	 */
	private static boolean isS503D() {
		return SystemUtil.getSystemProperty(LETVPRODUCTVARIANT).equals("3d");
	}

	public static boolean isSetLevel() {
		// Fifteen DeviceType values enable level setting; the check reads the cached enum from
		// getDeviceType().
		DeviceType deviceType = getDeviceType();
		return deviceType == DeviceType.DEVICE_X60 || deviceType == DeviceType.DEVICE_MAX70 || deviceType == DeviceType.DEVICE_MAX470
				|| deviceType == DeviceType.DEVICE_S250F || deviceType == DeviceType.DEVICE_S250U || deviceType == DeviceType.DEVICE_X350U
				|| deviceType == DeviceType.DEVICE_X355P || deviceType == DeviceType.DEVICE_MAX3120 || deviceType == DeviceType.DEVICE_S240F
				|| deviceType == DeviceType.DEVICE_S255U || deviceType == DeviceType.DEVICE_MAX365 || deviceType == DeviceType.DEVICE_S243F
				|| deviceType == DeviceType.DEVICE_X340S || deviceType == DeviceType.DEVICE_X343S || deviceType == DeviceType.DEVICE_X365;
	}

	/** 是否支持终端绑定 */
	public static boolean isSupportDeviceBind() {
		// Binding needs a known device and a non-blank device key, and the key is fetched anew on
		// each call.
		return !isOtherDevice() && !StringUtils.isBlank(getDeviceKey());
	}

	/**
	 * Returns false when the manager call throws.
	 */
	public static boolean isSupportEyeProtection() {
		boolean b = false;
		try {
			b = LetvManagerUtil.isSupportEyeProtection();
		} catch (Throwable e) {
			logger.warn("LetvManager isSupportEyeProtection function is not supported.");
		}
		logger.info("get from LetvManager, isSupportEyeProtection:" + b);
		return b;
	}

	/**
	 * UI3.0及以上且设备支持时，支持首次请求后的seek。
	 */
	public static boolean isSupportFirstSeek() {
		// Short-circuits, so the profile is consulted only on UI 3.0 or higher.
		return isUI30orHigher() && getDevice().isSupportFirstSeek();
	}

	public static boolean isSupportPreBuffering() {
		return getDevice().isSupportPreBuffering();
	}

	public static boolean isUI30orHigher() {
		UIVersion uiVersion = getUIVersion();
		return uiVersion == UIVersion.UIVERSION_30 || uiVersion == UIVersion.UIVERSION_50;
	}

	/**
	 * Multiplies the raw version by 10 and compares it with 55. For example "5.5" gives 55, which
	 * is true; "5.4" gives 54, which is false; and "6" gives 60, which is true. Non-numeric text
	 * hits the caught NumberFormatException and yields false.
	 */
	public static boolean isUI55OrHigher() {
		String realUIVersion = getRealUIVersion();
		boolean b = false;
		try {
			if (Float.valueOf(realUIVersion) * 10f >= 55f) {
				b = true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return b;
	}

	public static boolean isUsedOtherDevicesBufferPolicy() {
		return isOtherDevice() || isBufferPolicyForBox();
	}

	/**
	 * Returns true only when the manager call returned without throwing; no check is made that the
	 * mode actually took effect.
	 */
	public static boolean setEyeProtectionMode(Context context, int mode) {
		boolean b = false;
		try {
			LetvManagerUtil.setEyeProtectionMode(context, mode);
			b = true;
		} catch (Throwable e) {
			logger.warn("LetvManager setEyeProtectionMode function is not supported.");
		}
		logger.info("get from LetvManager, isSupportEyeProtection:" + b);
		return b;
	}

    /**
     * Profile cache behind getDevice(); filled once from the raw model text and never cleared.
     */
    private static DeviceProfile mDevice = null;
    private static Boolean mIsSupportFirstSeek = null;

    /**
     * Builds the DeviceProfile once from the same raw text that getDeviceType() resolves. All
     * profile-based checks (animation, audio, box, buffering, pause, first seek) read this one
     * instance.
     */
    public static DeviceProfile getDevice() {
        if (mDevice == null) {
            String txt = getDeviceTypeTextInternal();
            mDevice = getDevice(txt);
        }
        return mDevice;
    }

    /**
     * Shares the isLogInnerType switch with the private getDeviceType, so only the first of the
     * two to run logs the raw text; DeviceProfileFactory.create then picks the profile.
     */
    private static DeviceProfile getDevice(String deviceTypeText){
        if (isLogInnerType) {
            isLogInnerType = false;
            logger.info("get from system command, type:" + deviceTypeText);
        }
        return DeviceProfileFactory.create(deviceTypeText);
    }

}
