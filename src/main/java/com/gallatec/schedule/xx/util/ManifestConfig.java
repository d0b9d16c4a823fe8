/*
 * Caches the application's meta-data Bundle when setApplicationInfo runs with an Activity, and
 * serves one entry from it. Before that call, or after a failed package lookup,
 * getPaySofaCreateUrl returns null.
 */
package com.gallatec.schedule.xx.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * AndroidManifest 中 application 的 meta-data 配置
 */
public class ManifestConfig {
    private static Bundle metaData;

    public static void setApplicationInfo(Activity activity) {
        try {
            // ApplicationInfo.metaData is null when the manifest declares no meta-data, and the
            // getter treats that like a failed lookup.
            metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
    }

    /**
     * 沙发支付的下单地址（meta-data "PAY_SOFA_CREATE_URL"），未配置时为 null
     */
    public static String getPaySofaCreateUrl() {
        return metaData == null ? null : metaData.getString("PAY_SOFA_CREATE_URL");
    }
}
