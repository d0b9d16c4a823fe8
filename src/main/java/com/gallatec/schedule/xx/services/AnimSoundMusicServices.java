/*
 * Bound service that plays one sound at a time from a URI through a single MediaPlayer, created at
 * half volume in onCreate. Clients bind, get the service from the binder, call setUrl to load a
 * source, then start, pause or stop it; onDestroy stops playback if it is running and releases the
 * player.
 */
package com.gallatec.schedule.xx.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.IOException;

public class AnimSoundMusicServices extends Service {
    final AnimSoundMusicServicesBinder mBinder = new AnimSoundMusicServicesBinder();

    MediaPlayer mAnimSound;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAnimSound = new MediaPlayer();
        mAnimSound.reset();
        mAnimSound.setVolume(0.5f, 0.5f);
    }

    public void setUrl(String url) {
        try {
            // reset returns the player to idle, as setDataSource requires, whatever the previous
            // sound was doing.
            mAnimSound.reset();
            mAnimSound.setDataSource(getApplication(), Uri.parse(url));
            // prepare is synchronous and blocks the caller until the source is ready; on
            // IOException the player is left unprepared.
            mAnimSound.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mAnimSound.isPlaying()) {
            mAnimSound.stop();
        }
        mAnimSound.release();
    }

    public void pause() {
        mAnimSound.pause();
    }
    public void start(){
        mAnimSound.start();
    }
    /**
     * After stop, MediaPlayer needs preparing again, so the next start needs a new setUrl call.
     */
    public void stop() {
        mAnimSound.stop();
    }

    public class AnimSoundMusicServicesBinder extends Binder {
        public AnimSoundMusicServices getService() {
            return AnimSoundMusicServices.this;
        }
    }
}
