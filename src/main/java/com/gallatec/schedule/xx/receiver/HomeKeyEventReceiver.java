package com.gallatec.schedule.xx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallatec.schedule.xx.util.Consts;

/**
 * 按下 Home 键时关闭所有页面并结束进程
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            for (int i = 0; i < Consts.mActivity.size(); i++) {
                Consts.mActivity.get(i).finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
