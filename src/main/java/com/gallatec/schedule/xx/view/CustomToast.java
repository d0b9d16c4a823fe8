/*
 * Posts every show request to the main looper, so calls from any thread run there in order. Only
 * one toast exists at a time: each call cancels the previous toast and its pending cancel. It then
 * shows a LENGTH_LONG toast and schedules mCancel after ms milliseconds to cut it short.
 */
package com.gallatec.schedule.xx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可指定显示时长的 Toast，可在任意线程调用
 */
public class CustomToast {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static Toast mToast;
    private static final Runnable mCancel = new Runnable() {
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
        }
    };

    public static void showToast(final Context context, final String text, final int ms) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the earlier mCancel keeps it from closing the new toast too soon.
                mHandler.removeCallbacks(mCancel);
                if (mToast != null) {
                    mToast.cancel();
                }
                // Uses the application context, so the toast holds no reference to the Activity
                // passed in.
                mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
                mToast.show();
                mHandler.postDelayed(mCancel, ms);
            }
        });
    }
}
