package com.gallatec.schedule.xx.interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.JavascriptInterface;

import com.gallatec.schedule.xx.services.AnimSoundMusicServices;
import com.gallatec.schedule.xx.view.Logger;

public class AnimMusicInterface {

    Context mContext;
    AnimSoundMusicServices mAMServices;
    public AnimMusicInterface(Context c) {
        initMediaPlayer(c);
    }

    void initMediaPlayer(Context ctx) {
        mContext = ctx;
        Intent i = new Intent();
        i.setClass(ctx, AnimSoundMusicServices.class);
        mContext.bindService(i, conn, Context.BIND_AUTO_CREATE);
    }

    public void unBindServer(){
        mContext.unbindService(conn);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAMServices = null;
            Logger.e("onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.e("onServiceConnected");
            mAMServices = ((AnimSoundMusicServices.AnimSoundMusicServicesBinder) service).getService();
        }
    };

    @JavascriptInterface
    public void pause() {
        mAMServices.pause();
    }
    @JavascriptInterface
    public void start() {
        mAMServices.start();
    }

    @JavascriptInterface
    public void setAMUrl(String url) { mAMServices.setUrl(url); }

    @JavascriptInterface
    public void stop() { mAMServices.stop();

    }

    @JavascriptInterface
    public void closeServices() {
        mContext.unbindService(conn);
    }

}
