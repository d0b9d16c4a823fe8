/*
 * Stand-in: not the vendor's code. Stands in for com.android.letvmanager.LetvManager, the device
 * API of the Letv TV system framework (device key, user agent, UI type, general request params).
 * This machine is not a Letv device: every answer is null, and nothing throws.
 */
package com.android.letvmanager;

import android.content.Context;

public class LetvManager {

    public static String getLetvUiType() {
        return null;
    }

    public static String getLetvDeviceKey() {
        return null;
    }

    public static String getLetvUA(Context context) {
        return null;
    }

    public static String getGeneralParam() {
        return null;
    }
}
