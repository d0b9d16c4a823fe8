/*
 * Forwards the page's show and hide requests to MainActivity.mNetworkHandler as empty messages
 * with what 1 and what 2, so that handler's thread does the actual work.
 */
package com.gallatec.schedule.xx.interfaces;

import android.webkit.JavascriptInterface;

import com.gallatec.schedule.xx.MainActivity;

public class GallatecNetworkInterface {

    MainActivity mContext;

    public GallatecNetworkInterface(MainActivity c) {
        mContext = c;
    }

    @JavascriptInterface
    public void showInternerMonitor() {
        mContext.mNetworkHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void hideInternerMonitor() {
        mContext.mNetworkHandler.sendEmptyMessage(2);
    }
}
