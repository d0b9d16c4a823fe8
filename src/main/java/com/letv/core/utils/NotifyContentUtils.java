/*
 * Holds one process-wide show-toast flag, which stays false until setShowToast changes it.
 */
package com.letv.core.utils;

public class NotifyContentUtils {

    private static boolean isShowToast = false;

    public static boolean isShowToast() {
        return isShowToast;
    }

    public static void setShowToast(boolean isShowToast) {
        NotifyContentUtils.isShowToast = isShowToast;
    }

}
