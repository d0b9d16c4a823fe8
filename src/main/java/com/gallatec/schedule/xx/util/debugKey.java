/*
 * Toggles Consts.isDebug when the last four keys are MENU MENU MENU DOWN, reusing Efkey.typed with
 * a separate history array, and shows the new value in a three-second toast.
 */
package com.gallatec.schedule.xx.util;

import android.app.Activity;
import android.view.KeyEvent;

import com.gallatec.schedule.xx.view.CustomToast;

/**
 * 调试开关：连续按 菜单 菜单 菜单 下 时切换 Consts.isDebug，按键本身照常处理
 */
public class debugKey {
    private static final int[] SEQUENCE = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN};
    /**
     * Separate from Efkey's history, so the two key sequences are tracked independently.
     */
    private static final int[] history = new int[SEQUENCE.length];

    public static void dispatchKeyEvent(KeyEvent event, Activity activity) {
        if (Efkey.typed(history, SEQUENCE, event.getKeyCode())) {
            Consts.isDebug = !Consts.isDebug;
            CustomToast.showToast(activity, "isDebug:" + Consts.isDebug, 3000);
        }
    }
}
