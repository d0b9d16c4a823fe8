/*
 * Keeps a fixed-length record of the latest key codes passed to dispatchKeyEvent. When the last
 * five are UP UP DOWN DOWN MENU, and MainActivity's instance exists, it calls that instance's
 * getLocalIpAddress. typed is the shared matcher; debugKey uses it too, with its own history
 * array.
 */
package com.gallatec.schedule.xx.util;

import android.app.Activity;
import android.view.KeyEvent;

import com.gallatec.schedule.xx.MainActivity;

import java.util.Arrays;

/**
 * 按键彩蛋：连续按 上 上 下 下 菜单 时显示本机 IP 地址，按键本身照常处理
 */
public class Efkey {
    private static final int[] SEQUENCE = {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU};
    /**
     * Holds the last five codes, oldest first, and starts filled with zeros.
     */
    private static final int[] history = new int[SEQUENCE.length];

    public static void dispatchKeyEvent(KeyEvent event, Activity activity) {
        if (typed(history, SEQUENCE, event.getKeyCode()) && MainActivity.mIntences != null) {
            MainActivity.mIntences.getLocalIpAddress();
        }
    }

    /**
     * 记下 keyCode，最近按下的键正好是 sequence 时返回 true 并清空记录
     */
    static boolean typed(int[] history, int[] sequence, int keyCode) {
        // Shifts every entry left by one, dropping the oldest. After UP, UP, DOWN, DOWN the record
        // is [0,UP,UP,DOWN,DOWN]; MENU turns it into [UP,UP,DOWN,DOWN,MENU], which equals the
        // sequence.
        System.arraycopy(history, 1, history, 0, history.length - 1);
        history[history.length - 1] = keyCode;
        if (Arrays.equals(history, sequence)) {
            // Clearing after a match means the next match needs the whole sequence typed again; a
            // new match cannot reuse keys from the last one.
            Arrays.fill(history, 0);
            return true;
        }
        return false;
    }
}
