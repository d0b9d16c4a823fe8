package com.letv.core.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ApplicationUtils {

    /**
     * Whether this process is the application's main one (its name is the package name). Never
     * throws: it runs in every Application.onCreate.
     */
    public static boolean isMainProcess(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null process list throws here and is caught, giving false.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        } catch (Exception e) {
            // no process list: not known to be the main process
        }
        // Also reached when this pid is not in the list.
        return false;
    }
}
