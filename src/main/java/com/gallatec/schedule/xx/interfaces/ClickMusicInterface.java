/*
 * Plays a short click sample, loaded into a SoundPool at construction, whenever the page calls
 * start.
 */
package com.gallatec.schedule.xx.interfaces;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.webkit.JavascriptInterface;

import com.gallatec.schedule.xx.R;

public class ClickMusicInterface {
    SoundPool soundPool;
    public ClickMusicInterface(Context c) {
        initMediaPlayer(c);
    }

    void initMediaPlayer(Context ctx) {
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 1);
        soundPool.load(ctx, R.raw.click_music, 1);

    }

    @JavascriptInterface
    public void start() {
        // Arguments: sample id 1, volume 0.2 on both channels, priority 0, loop 0 (play once),
        // rate 1 (normal speed).
        soundPool.play(1,0.2f, 0.2f, 0, 0, 1);
    }

}
