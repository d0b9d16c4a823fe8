package com.gallatec.schedule.xx.interfaces;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.gallatec.schedule.xx.MainActivity;
import com.gallatec.schedule.xx.PlayerActivity;
import com.gallatec.schedule.xx.entity.VideoPlayBean;
import com.gallatec.schedule.xx.util.Consts;
import com.google.gson.Gson;

/**
 * 视频 js Interface（videoJS）：界面操作都交给 MainActivity.mVideoHandler 在主线程执行
 */
public class VideoInterface {
    /** 当前视频是否已播放结束 */
    public static boolean isVideoEnd = false;

    private MainActivity mContext;
    private Gson mGson = new Gson();

    public VideoInterface(MainActivity c) {
        mContext = c;
    }

    /**
     * 按 VideoPlayBean 的 json 在页面中播放视频
     */
    @JavascriptInterface
    public void play(String videoJson) {
        Consts.mVideoEntity = mGson.fromJson(videoJson, VideoPlayBean.class);
        isVideoEnd = false;
        mContext.mVideoHandler.sendEmptyMessage(7);
        mContext.mVideoHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void close() {
        mContext.mVideoHandler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void pause() {
        mContext.mVideoHandler.sendEmptyMessage(3);
    }

    @JavascriptInterface
    public void hideStatus() {
        mContext.mVideoHandler.sendEmptyMessage(4);
    }

    /**
     * 在全屏与页面中的位置之间切换
     */
    @JavascriptInterface
    public void zoom() {
        mContext.mVideoHandler.sendEmptyMessage(5);
    }

    @JavascriptInterface
    public void start() {
        mContext.mVideoHandler.sendEmptyMessage(6);
    }

    @JavascriptInterface
    public int getCurrentPosition() {
        return mContext.mMainMethod.getCurrentPosition();
    }

    @JavascriptInterface
    public int getDuration() {
        return mContext.mMainMethod.getDuration();
    }

    @JavascriptInterface
    public void seek(int time) {
        mContext.mMainMethod.seek(time);
    }

    @JavascriptInterface
    public boolean isPlaying() {
        return mContext.mMainMethod.isPlaying();
    }

    @JavascriptInterface
    public boolean isVideoEnd() {
        return isVideoEnd;
    }

    /**
     * 打开全屏播放页面播放 url
     */
    @JavascriptInterface
    public void fullScreenPlay(String url) {
        Intent intent = new Intent(mContext, PlayerActivity.class);
        intent.putExtra("player_url", url);
        mContext.startActivity(intent);
    }
}
