package com.gallatec.schedule.xx.ijkplayer.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Players attach through the platform's MediaController.MediaPlayerControl, so anything
 * implementing that interface can be driven by this controller.
 */
public interface IMediaController {

    void hide();

    boolean isShowing();
    
    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * Show the controller on screen.
     * @param timeout The timeout in milliseconds.
     */
    void show(int timeout);

    void showOnce(View view);
}
