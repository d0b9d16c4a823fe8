/*
 * Lets a web page's JavaScript pause and resume playback in BackGroundMusicServices. The
 * constructor binds to the service, the connection callback stores the returned instance in
 * mBGServices, and pause and start forward to it only while it is set; unBindServer and
 * closeServices both release that one connection.
 */
package com.gallatec.schedule.xx.interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.JavascriptInterface;

import com.gallatec.schedule.xx.services.BackGroundMusicServices;

public class BackGroundMusicInterface {

    Context mContext;
    BackGroundMusicServices mBGServices;
    public BackGroundMusicInterface(Context c) {
        initMediaPlayer(c);
    }

    void initMediaPlayer(Context ctx){
        mContext = ctx;
        Intent i = new Intent();
        i.setClass(ctx, BackGroundMusicServices.class);
        // Binding is asynchronous, so mBGServices stays null until onServiceConnected runs on the
        // main thread.
        mContext.bindService(i, conn, Context.BIND_AUTO_CREATE);
    }

    public void unBindServer(){
        mContext.unbindService(conn);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, pause and start do nothing until the service connects
            // again.
            mBGServices = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBGServices = ((BackGroundMusicServices.BackGoundMusicBinder) service).getService();
        }
    };

    // Until the service is connected there is no player, and the page's call does nothing.
    @JavascriptInterface
    public void pause() {
        if (mBGServices != null) {
            mBGServices.pause();
        }
    }

    @JavascriptInterface
    public void start() {
        if (mBGServices != null) {
            mBGServices.start();
        }
    }

    @JavascriptInterface
    public void closeServices() {
        mContext.unbindService(conn);
    }
}
