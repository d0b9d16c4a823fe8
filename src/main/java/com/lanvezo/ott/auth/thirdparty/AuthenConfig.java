/*
 * Builds the parameters for account-open and login requests and stores the account data those
 * requests return. Device identity values (MAC, TVID, firmware and OS profiles) come first from
 * JVM system properties, then from a properties asset that is loaded once into a static cache, and
 * last from network interfaces or the package manager. initAuthParams collects these into the
 * caller's map, together with an authenticator from AuthenKeyUtils and every field the asset
 * supplies. User id, groups, token and server address share one private SharedPreferences file
 * through getStoreValue and setStoreValue. Open URLs are also read from the asset on first use and
 * cached in a static array.
 */
package com.lanvezo.ott.auth.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.lanvezo.ott.auth.thirdparty.utils.AuthenKeyUtils;
import com.lanvezo.ott.auth.thirdparty.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class AuthenConfig {

	private static final String AAA_SERV_ADDRESS_KEY = "aaa_serv_address";

	private static final String TAG = AuthenConfig.class.getSimpleName();
	public static boolean isDebug = false;

	public static void setLogFlag(boolean flag) {
		isDebug = flag;
	}

	private static final String BESTV_AUTH_URL_PROPERTIES = "bestv_auth_url.properties";
	public static final String BCTI_VERSION = "1201";

	/**
	 * Filled by getConfigProperity on its first call that has a non-null context. If the asset
	 * cannot be opened, an empty Properties object stays cached and the asset is not read again.
	 */
	private static Properties CONFIG_PROPERTIES = null;

	/**
	 * Built by initUrlsFirst. It stays null when none of the three open_url keys has a value, so
	 * each later getOpenUrls call runs the lookup again.
	 */
	private static String[] OPEN_URLS = null;

	public static final String LOGIN_ACTION = "/OttService/Login";

	private static final String KEY_OEM_NAME = "BESTV_OEM_NAME";
    private static final String KEY_SN = "BESTV_OEM_SN";
    private static final String KEY_OEM_SN_PREFIX = "BESTV_OEM_SN_PREFIX";
    private static final String KEY_TERMINAL_TYPE = "BESTV_TERMINAL_TYPE";
    
    private static final String KEY_BESTV_FORCE_OPEN = "BESTV_FORCE_OPEN";
    private static final String BESTV_FORCE_OPEN_VALUE = "1";
	private static final String FIRMWARE_VERSION_PREFIX = "FirmwareVersion/";
    private static final String KEY_FIRMWARE_VERSION = "BESTV_FIRMWARE_VERSION";
    private static final String KEY_MAC = "BESTV_MAC";
    private static final String OSVERSION_PREFIX = "OSVersion/";

	public static final String USERID_KEY = "account_id";
	public static final String USERGROUP_KEY = "user_group";
	public static final String USERGROUP2_KEY = "user_group2";
	public static final String USERTOKEY_KEY = "user_token";

	private AuthenConfig() {
	}

	/**
	 * An open request is built when existUserId is null or empty, and a login request otherwise.
	 * An open request sends the TVID as OpenParam, and its authenticator uses SHA1 of a fixed
	 * string with no user id. A login request sends UserID and OSProfile, and its authenticator
	 * uses SHA1 of the user id. Both kinds then add TVID, TVProfile, the MAC passed through
	 * AuthenKeyUtils.getBase64, and the Authenticator.
	 */
	public static void initAuthParams(Context context,
			Map<String, String> paramsMap, String existUserId)
			throws Exception {
		final String mac = getMAC(context);
		final String tvid = getTVId(context, mac);
		final String tvProfile = getTVProfile(context);
        // Reads eth0 only. Returns an empty string when eth0 has no address that is both
        // non-loopback and non-link-local.
        final String ipAddress = getIPAddress();
        // getBizField returns null, so the authenticator always receives a null bizField.
        final String bizField = getBizField();

        String authenticator = null;
        String userId = null;

		if (existUserId == null || existUserId.length() == 0) {
			final String openParam = tvid;
			authenticator = AuthenKeyUtils.createAuthenticator(
					AuthenKeyUtils.SHA1("000000"),
					null,
					ipAddress,
					tvid,
					bizField);
			paramsMap.put("OpenParam", openParam);
		} else {
			userId = existUserId;
			paramsMap.put("UserID", userId);
			paramsMap.put("OSProfile", getOSProfile());
			authenticator = AuthenKeyUtils.createAuthenticator(
					AuthenKeyUtils.SHA1(userId), userId, ipAddress,
					tvid, bizField);
		}

        paramsMap.put("TVID", tvid);
        paramsMap.put("TVProfile", tvProfile);
        paramsMap.put("MAC", AuthenKeyUtils.getBase64(mac));
        paramsMap.put("Authenticator", authenticator);

		// Each key is looked up under the same name in the asset. A key the asset lacks puts a
		// null value into the map.
		addAuthParam(context, paramsMap, "BCTIVersion");

		addAuthParam(context, paramsMap, "Name");
		addAuthParam(context, paramsMap, "MobileNumber");

		addAuthParam(context, paramsMap, "country");
		addAuthParam(context, paramsMap, "province");
		addAuthParam(context, paramsMap, "city");
		addAuthParam(context, paramsMap, "Address");

		addAuthParam(context, paramsMap, "UserAccount");
		addAuthParam(context, paramsMap, "UserPassword");

		addAuthParam(context, paramsMap, "EncryptStr");
		addAuthParam(context, paramsMap, "ExtendParam");
		addAuthParam(context, paramsMap, "Reserve");

		addAuthParam(context, paramsMap, "BmsUserGroup");
        addAuthParam(context, paramsMap, "BmsUserToken");
        addAuthParam(context, paramsMap, "BmsAuthAddress");
	}

	private static void addAuthParam(Context context,
			Map<String, String> paramsMap, String key) {
		if (paramsMap != null && !TextUtils.isEmpty(key)) {
			paramsMap.put(key, getConfigProperity(context, key));
		}
	}

	public static String getUserId(Context context) {
		return getStoreValue(context, USERID_KEY);
	}

	public static String getUserGroup(Context context) {
		return getStoreValue(context, USERGROUP_KEY);
	}
	
	public static String getUserGroup2(Context context) {
		return getStoreValue(context, USERGROUP2_KEY);
	}
	
	public static String getUserToken(Context context) {
		return getStoreValue(context, USERTOKEY_KEY);
	}
	
	public static final String USER_PROFILE_URI = "content://com.lanvezo.ott.provider.user/userprofile";
	/**
	 * Replaces group, group2 and token together. AuthenManager calls this with empty strings when
	 * it is constructed, to clear earlier values.
	 */
	public static void saveUserInfo(Context context, String aUserGroup, String aUserGroup2, String aUserToken){
		setStoreValue(context, USERGROUP_KEY, aUserGroup);
		setStoreValue(context, USERGROUP2_KEY, aUserGroup2);
		setStoreValue(context, USERTOKEY_KEY, aUserToken);
		setStoreValue(context, USERTOKEY_KEY, aUserToken);
	}

	public static void saveUserId(Context context, String userId){
	    setStoreValue(context, USERID_KEY, userId);
	}
	   
    /**
     * A single private preferences file holds the user id, both groups, the token and the AAA
     * server address.
     */
    private static final String STORE_FILE = "appstrore_pay_sdk";

    /**
     * Returns null when the context is null or the key has never been stored.
     */
    private static String getStoreValue(Context context, String aKey){
    	String value = null;
    	if (context != null){
    		SharedPreferences sp = context.getSharedPreferences(STORE_FILE, Context.MODE_PRIVATE);
    		if (sp != null){
    			value = sp.getString(aKey, null);
    		}
    	}
    	return value;
    }
	public static void setStoreValue(Context context, String aKey, String aValue){
    	if (context != null){
    		SharedPreferences sp = context.getSharedPreferences(STORE_FILE, Context.MODE_PRIVATE);
    		if (sp != null){
    			// apply() writes to disk in the background, but the new value is visible to
    			// getStoreValue straight away.
    			sp.edit().putString(aKey, aValue).apply();
    		}
    	}
    }
    
	/**
	 * Plain string concatenation: a base "X" gives "X/OttService/Login", and a null base gives
	 * "null/OttService/Login".
	 */
	public static String getLoginAddress(String aaaServAddress) {
		return aaaServAddress + LOGIN_ACTION;
	}

    public static String getSaveAAAservAddress(Context context){
	    return getStoreValue(context, AAA_SERV_ADDRESS_KEY);
	}

	public static void saveAAAservAddress(Context context, String aaaServAddress){
	    setStoreValue(context, AAA_SERV_ADDRESS_KEY, aaaServAddress);
	}

	public static final String[] getOpenUrls(Context context) {
		if (isUrlsEmpty()) {
			initUrlsFirst(context);
		}
		return OPEN_URLS;
	}

	private static boolean isUrlsEmpty() {
		return OPEN_URLS == null || OPEN_URLS.length == 0;
	}

	/**
	 * Keeps the non-empty values in key order and drops the empty ones. For example, if only
	 * open_url and open_url3 are set, the result is {url1, url3}. When all three are empty,
	 * OPEN_URLS is left as it was.
	 */
	private static void initUrlsFirst(Context context) {
		String url1 = getConfigProperity(context, "open_url");
		String url2 = getConfigProperity(context, "open_url2");
		String url3 = getConfigProperity(context, "open_url3");

		if (!Utils.isEmpty(url1) && !Utils.isEmpty(url2)
				&& !Utils.isEmpty(url3)) {
			OPEN_URLS = new String[] { url1, url2, url3 };
		} else if (!Utils.isEmpty(url1) && !Utils.isEmpty(url2)) {
			OPEN_URLS = new String[] { url1, url2 };
		} else if (!Utils.isEmpty(url1) && !Utils.isEmpty(url3)) {
			OPEN_URLS = new String[] { url1, url3 };
		} else if (!Utils.isEmpty(url2) && !Utils.isEmpty(url3)) {
			OPEN_URLS = new String[] { url2, url3 };
		} else if (!Utils.isEmpty(url1)) {
			OPEN_URLS = new String[] { url1 };
		} else if (!Utils.isEmpty(url2)) {
			OPEN_URLS = new String[] { url2 };
		} else if (!Utils.isEmpty(url3)) {
			OPEN_URLS = new String[] { url3 };
		}
	}

	/**
	 * A null context before the first load returns null and caches nothing, so a later call that
	 * has a context still loads the asset. After the first load, the context is no longer needed.
	 */
	private static String getConfigProperity(Context context, String key) {
		if (CONFIG_PROPERTIES == null) {
            if (context == null) {
                return null;
            }
			CONFIG_PROPERTIES = new Properties();
			InputStream ins = null;
			try {
				ins = context.getAssets().open(BESTV_AUTH_URL_PROPERTIES);
				if (ins != null)
					CONFIG_PROPERTIES.load(ins);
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
		String value = null;
		if (CONFIG_PROPERTIES != null)
			value = CONFIG_PROPERTIES.getProperty(key);
		return value;
	}


    public static String getIPAddress() {
        return getIPAddress("eth0");
    }
    
	public static String getBizField() {
		return null;
	}
    
    /**
     * The system property is used if it is set. Otherwise the asset prefix is joined to the MAC
     * and upper-cased with Locale.US so the result does not depend on the device locale. For
     * example, prefix "ab" with MAC "001a2b" gives "AB001A2B".
     */
    private static final String getSN(Context context, String mac) {
		String sn = null;
		sn = System.getProperty(KEY_SN);
		if(Utils.isEmpty(sn)){
			sn = (Utils.safeString(getConfigProperity(context, KEY_OEM_SN_PREFIX)) + Utils.safeString(mac)).toUpperCase(Locale.US);
		}
		return sn;
	}
    
    //格式“OEM$设备型号$设备序列号”
	public static String getTVId(Context context, String mac) {
		// Each part goes through Utils.safeString before joining, so the result always contains
		// both $ separators, even when a part is missing.
		String oemname = getOemName(context);
		String sn = getSN(context, mac);
		String terminalType = getTerminateType(context, sn);

		return Utils.safeString(oemname) + "$" + Utils.safeString(terminalType)
				+ "$" + Utils.safeString(sn);
	}
    
	private static String getOemName(Context context) {
		String oemName = System.getProperty(KEY_OEM_NAME);
		if (Utils.isEmpty(oemName))
			oemName = getConfigProperity(context, KEY_OEM_NAME);
		return oemName;
	}
    
    public static String getTVProfile(Context context) {
    	// The firmware version comes from the system property, or else from the app's versionName.
    	// If both are missing, the result is "FirmwareVersion/null".
    	String fmVersion = getFirmwareVersion(context);
		return FIRMWARE_VERSION_PREFIX + fmVersion;
	}
    
    private static String getFirmwareVersion(Context context) {
		String firmVersion = System.getProperty(KEY_FIRMWARE_VERSION);
		if (Utils.isEmpty(firmVersion)) {
			firmVersion = getPackageVerName(context);
		}
		return firmVersion;
	}
    
    public static String getPackageVerName(Context context){
        String versionString = null;
        try{
            versionString = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (Throwable e){
        	e.printStackTrace();        
        }
        return versionString;
    }

    /**
     * Reads the same system property as getFirmwareVersion and falls back to Build.ID before
     * adding the "OSVersion/" prefix.
     */
    public static String getOSProfile() {
        String ret = System.getProperty(KEY_FIRMWARE_VERSION);
        if (Utils.isEmpty(ret)) {
        	ret = Build.ID;
        }
        return OSVERSION_PREFIX + ret;
    }
    
    private static final String getTerminateType(Context context, String sn) {
		String terminalType = System.getProperty(KEY_TERMINAL_TYPE);
		if (Utils.isEmpty(terminalType))
			terminalType = getConfigProperity(context, KEY_TERMINAL_TYPE);
		return terminalType;
	}
    
    /**
     * True only when the asset value is "1", compared without case. A missing key gives false.
     */
    public final static boolean isBestvForceOpen(Context context) {
    	String forceOpen = getConfigProperity(context, KEY_BESTV_FORCE_OPEN);
		return BESTV_FORCE_OPEN_VALUE.equalsIgnoreCase(forceOpen);
	}
    
    /**
     * Tries the system property, then eth0, then Wi-Fi, and removes colons from whichever value it
     * finds. For example, "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E".
     */
    public final static String getMAC(Context context) {
		String mac = System.getProperty(KEY_MAC);
		
		if (Utils.isEmpty(mac))
			mac = getEthMacAddress();
		if (Utils.isEmpty(mac))
			mac = getWifiMacAddress(context);
		
		if (!Utils.isEmpty(mac)) {
			mac = mac.replaceAll(":", "");
		}
		return mac;
	}

    /**
     * 获取指定网络接口的Mac地址
     * 
     * @param devName
     *            接口名
     */
    public static String getMacAddress(String devName) {
        String mac = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return mac;
            }
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                if (intf == null) {
                    continue;
                }
                // A blank devName takes the first interface in the enumeration. Otherwise only an
                // interface whose name matches, ignoring case, is used.
                if (devName != null && devName.trim().length() > 0
                        && !intf.getName().equalsIgnoreCase(devName)) {
                    continue;
                }

                // If the interface has no hardware address, the catch below runs and the empty
                // string is returned.
                byte[] addr = intf.getHardwareAddress();
                mac = AuthenKeyUtils.byteArrayToHexString(addr, 0, addr.length);
                break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mac;
    }

	public static String getEthMacAddress() {
		return getMacAddress("eth0");
	}

	public static String getWifiMacAddress(Context ct) {
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			// When the address is empty or all zeros and Wi-Fi is off, Wi-Fi is switched on. The
			// code then polls once a second, up to ten times (about 10 s), until a non-zero
			// address appears, and switches Wi-Fi off again. The calling thread blocks for that
			// whole time.
			if (Utils.isEmpty(mac)
					|| (mac != null && mac.equals("00:00:00:00:00:00"))) {
				if (!wifi.isWifiEnabled()) {
					wifi.setWifiEnabled(true);

					for (int i = 0; i < 10; i++) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						info = wifi.getConnectionInfo();
						mac = info.getMacAddress();
						if (mac != null && !mac.equals("00:00:00:00:00:00")) {
							break;
						}
					}
					wifi.setWifiEnabled(false);
				}
			}
			mac = mac.replaceAll(":", "");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Utils.d(TAG, "getWifiMacAddress : " + mac);
		return mac;
	}

	/**
	 * Returns the first non-loopback, non-link-local address on the matching interfaces. This may
	 * be IPv4 or IPv6, depending on enumeration order. If none is found, the empty string is
	 * returned.
	 */
	public static String getIPAddress(String devName) {
		String ip = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			if (en == null) {
				return ip;
			}
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				if (intf == null) {
					continue;
				}

				if (devName != null && devName.trim().length() > 0
						&& !intf.getName().equalsIgnoreCase(devName)) {
					continue;
				}
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				if (enumIpAddr != null) {
					while (enumIpAddr.hasMoreElements()) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()
								&& !inetAddress.isLinkLocalAddress()) {
							ip = inetAddress.getHostAddress();
							return ip;
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ip;
	}
}
