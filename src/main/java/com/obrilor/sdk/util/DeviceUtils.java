package com.obrilor.sdk.util;

import android.content.Context;

import com.obrilor.sdk.internal.UserInfoContract;

import java.net.NetworkInterface;

public class DeviceUtils {

    /**
     * Tried in this order; the first one with a 6-byte address wins.
     */
    private static final String[] INTERFACES = {"eth0", "wlan0"};
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    // The wired, else the wireless MAC address, lower case with colons; never null.
    public static String getMac() {
        for (String name : INTERFACES) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (address != null && address.length == 6) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        // Two hex digits per byte, joined by colons: bytes 0x0A, 0xFF give
                        // "0a:ff".
                        mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return mac.toString();
                }
            } catch (Exception e) {
                // A failing interface is skipped and the next one is tried.
                e.printStackTrace();
            }
        }
        // Returned when neither interface yields a 6-byte address.
        return DEFAULT_MAC;
    }

    // The SDK runs only where the vendor's account app provides its user info.
    public static boolean isSupportedPlatform(Context context) {
        // Null means no installed app declares that authority.
        return context.getPackageManager().resolveContentProvider(UserInfoContract.CONTENT_URI.getAuthority(), 0) != null;
    }
}
