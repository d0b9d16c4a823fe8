package com.gallatec.schedule.xx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallatec.schedule.xx.util.Consts;

/**
 * 网络变化时更新 Consts.mNetWorkIsOK
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        Consts.mNetWorkIsOK = info != null && info.isConnected();
    }
}
