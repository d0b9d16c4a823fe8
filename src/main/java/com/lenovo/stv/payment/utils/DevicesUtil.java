/*
 * Singleton helper that asks ConnectivityManager for the active network and returns that network's
 * extra-info string when it is Ethernet.
 */
package com.lenovo.stv.payment.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 设备信息的一些工具类
 */
public class DevicesUtil {

	private static DevicesUtil mInstance;
	private DevicesUtil() {
	}

	/**
	 * Creates the instance on first use, with no locking.
	 */
	public static DevicesUtil getInstance() {
		if (mInstance == null) {
			mInstance = new DevicesUtil();
		}
		return mInstance;
	}

	private ConnectivityManager mConnectivityManager;
	/**
	 * @param mContext
	 * @return 获取以太网mac地址
	 */
	public String getEthernetMacAddress(Context mContext) {
		String ethernetAddress = null;
		// The manager is fetched again on every call and stored in the field, replacing the
		// previous reference.
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo networkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			Log.d("tag", " networkInfo :" + networkInfo);
			// Any other or missing network gives "", but an exception leaves the result null.
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				Log.d("tag", " networkInfo else:");
				// The result is NetworkInfo.getExtraInfo() of the active Ethernet network, so it
				// may itself be null.
				ethernetAddress = networkInfo.getExtraInfo();
				Log.d("tag", " networkInfo ethernetAddress:" + ethernetAddress);
			} else {
				ethernetAddress = "";
			}
		} catch (Exception e) {
			Log.e("tag", "getEthernetAddress      " + e.getMessage());
		}
		return ethernetAddress;
	}

}
