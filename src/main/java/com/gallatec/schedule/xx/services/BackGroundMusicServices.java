/*
 * Bound service that loops a bundled raw audio resource at half volume through one MediaPlayer
 * prepared in onCreate. Clients bind, get the service through the binder, and call start or pause;
 * onDestroy stops playback if it is running and releases the player.
 */
package com.gallatec.schedule.xx.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.gallatec.schedule.xx.R;

import java.io.IOException;

public class BackGroundMusicServices extends Service {
    final BackGoundMusicBinder mBinder = new BackGoundMusicBinder();

    MediaPlayer mBGSound;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBGSound = new MediaPlayer();
        mBGSound.reset();
        // The raw resource is read through an AssetFileDescriptor, whose start offset and length
        // select the resource's bytes inside the package file.
        AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.backgound_music);
        try {
            mBGSound.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mBGSound.prepare();
            mBGSound.setVolume(0.5f, 0.5f);
            mBGSound.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The descriptor is closed in its own try block, so it is closed even when setDataSource
        // or prepare failed.
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        if (mBGSound.isPlaying()) {
            mBGSound.stop();
        }
        mBGSound.release();
    }

    /**
     * No stop is offered, so the player stays prepared, and start after pause resumes from the
     * paused position.
     */
    public void pause() {
        mBGSound.pause();
    }

    public void start() {
        mBGSound.start();
    }

    public class BackGoundMusicBinder extends Binder {
        public BackGroundMusicServices getService() {
            return BackGroundMusicServices.this;
        }
    }
}
