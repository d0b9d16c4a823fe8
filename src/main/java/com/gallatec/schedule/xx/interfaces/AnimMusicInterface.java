/*
 * Exposes a bound playback service to a web page's JavaScript. The constructor binds to
 * AnimSoundMusicServices, the connection callback keeps the service instance in mAMServices, and
 * each playback method forwards to it only while that reference is set. unBindServer and
 * closeServices both release the same connection, and onServiceDisconnected clears the reference.
 */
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
        // BIND_AUTO_CREATE starts the service if needed, but binding completes later on the main
        // thread, so mAMServices is still null right after construction.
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
            // The cast requires the binder to be an AnimSoundMusicServicesBinder; getService then
            // yields the instance every forwarding method uses.
            mAMServices = ((AnimSoundMusicServices.AnimSoundMusicServicesBinder) service).getService();
        }
    };

    // Until the service is connected there is no player, and the page's call does nothing.
    @JavascriptInterface
    public void pause() {
        if (mAMServices != null) {
            mAMServices.pause();
        }
    }
    @JavascriptInterface
    public void start() {
        if (mAMServices != null) {
            mAMServices.start();
        }
    }

    @JavascriptInterface
    public void setAMUrl(String url) { if (mAMServices != null) mAMServices.setUrl(url); }

    @JavascriptInterface
    public void stop() { if (mAMServices != null) mAMServices.stop();

    }

    @JavascriptInterface
    public void closeServices() {
        // Releases the same conn as unBindServer; Android throws IllegalArgumentException if a
        // connection that is no longer bound is unbound again.
        mContext.unbindService(conn);
    }

}
