/*
 * Moves, sizes and plays MainActivity's video frame using position, size, URL and full-screen flag
 * from the shared Consts.mVideoEntity, and runs the obrilor SDK init and login flow. setVideoPlay
 * places and shows the frame, loads the URL and installs the completion listener, while
 * changeVideoPlay toggles between entity size and full screen, tracking the state in
 * mContext.mVideoIsBig. initObrilorSDK creates the shared Consts.mSDKHelper once; changeObrilor
 * then stores the order fields and opens login, and a successful login serializes the default
 * account into Consts.mObrilorUser and calls ObrilorOrderPay() in the page through the WebView.
 */
package com.gallatec.schedule.xx.method;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gallatec.schedule.xx.MainActivity;
import com.gallatec.schedule.xx.R;
import com.gallatec.schedule.xx.ijkplayer.media.IjkVideoView;
import com.gallatec.schedule.xx.interfaces.VideoInterface;
import com.gallatec.schedule.xx.util.Consts;
import com.gallatec.schedule.xx.view.CustomToast;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.google.gson.Gson;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Drives the video view and the obrilor SDK on behalf of MainActivity; setContext must be called
 * before any other method.
 */
public class MainMethod {
    MainActivity mContext;
    /*
    obrilor
     */
    String obrilor_appOrderCode;
    String obrilor_orderType;
    String obrilor_payMoney;
    String obrilor_commodityName;
    String obrilor_commodityId;
    String obrilor_commodityCount;
    String obrilor_serverId;
    String obrilor_serverName;

    public void setContext(MainActivity context) {
        mContext = context;
    }

    /**
     * 隐藏视频播放
     */
    public void hideVideoPlay() {
        // Does nothing when no video entity is set. The render is set to none here, and
        // setVideoPlay sets a texture render again before the next playback.
        if (Consts.mVideoEntity != null) {
            mContext.mVideoView.pause();
            mContext.mVideoView.stopPlayback();
            mContext.mVideoView.releaseWithoutStop();
            mContext.mVideoView.setRender(IjkVideoView.RENDER_NONE);
            mContext.mVideoFrame.setVisibility(View.GONE);
            mContext.mVideoStatusImg.setVisibility(View.GONE);
        }
    }

    /**
     * 暂停视频播放
     */
    public void pauseVideoPlay() {
        // Shows the pause image over the frame; only the full-screen branch of changeVideoPlay
        // hides it again.
        mContext.mVideoView.pause();
        mContext.mVideoStatusImg.setBackgroundResource(R.drawable.edufound_player_pause);
        mContext.mVideoStatusImg.setVisibility(View.VISIBLE);
    }

    /**
     * 改变视频是否全屏播放
     */
    public void changeVideoPlay() {
        // Needs a non-null Consts.mVideoEntity. Returning to the small size restores the entity
        // geometry, for example x 100, y 50, 640 by 360 puts the frame at (100, 50) with that
        // size, and leaves playback as it was.
        if (mContext.mVideoIsBig) {
            mContext.mVideoIsBig = false;
            mContext.mVideoFrame.setX(Consts.mVideoEntity.getVideo_x());
            mContext.mVideoFrame.setY(Consts.mVideoEntity.getVideo_y());
            mContext.mVideoFrame.setLayoutParams(new FrameLayout.LayoutParams(Consts.mVideoEntity.getVideo_width(), Consts.mVideoEntity.getVideo_height()));


        } else {
            // Going full screen also restarts playback and hides the status image.
            mContext.mVideoIsBig = true;
            mContext.mVideoFrame.setX(0);
            mContext.mVideoFrame.setY(0);
            mContext.mVideoFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mContext.mVideoView.start();
            mContext.mVideoStatusImg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置视频播放器
     */
    public void setVideoPlay() {
        // Also needs a non-null entity; mVideoIsBig is not changed here, so changeVideoPlay keeps
        // acting on its previous value.
        mContext.mVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        mContext.mVideoFrame.setX(Consts.mVideoEntity.getVideo_x());
        mContext.mVideoFrame.setY(Consts.mVideoEntity.getVideo_y());
        // A flag of 0 uses the entity width and height, and any other value fills the parent; X
        // and Y come from the entity in both cases.
        if (Consts.mVideoEntity.getIsFullScreen() == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Consts.mVideoEntity.getVideo_width(), Consts.mVideoEntity.getVideo_height());
            mContext.mVideoFrame.setLayoutParams(params);
        } else {
            mContext.mVideoFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mContext.mVideoView.setVideoPath(Consts.mVideoEntity.getVideoUrl());
        // The completion listener is installed again on every setVideoPlay call.
        setVideoListener();
        mContext.mVideoFrame.setVisibility(View.VISIBLE);
    }

    /**
     * These getters read the view directly on the calling thread, unlike seek, which posts.
     */
    public int getCurrentPosition() {
        return mContext.mVideoView.getCurrentPosition();
    }

    public int getDuration() {
        return mContext.mVideoView.getDuration();
    }

    public void seek(final int time) {
        // View.post queues the seek on the UI thread's message queue, so it runs after the current
        // UI work rather than at once.
        mContext.mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mContext.mVideoView.seekTo(time);
            }
        });
    }

    public void start() {
        mContext.mVideoView.setVisibility(View.VISIBLE);
        mContext.mVideoView.start();
    }

    public boolean isPlaying() {
        return mContext.mVideoView.isPlaying();
    }

    /**
     * 设置播放结束监听，直播结束时提示并隐藏播放器
     */
    public void setVideoListener() {
        mContext.mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // The end flag is set on every completion, but only URLs containing "rtmp" or
                // "HLS" also get the 3000 ms toast and a hidden frame. contains is case-sensitive,
                // so a URL with lowercase "hls" leaves the frame visible.
                VideoInterface.isVideoEnd = true;
                if (Consts.mVideoEntity.getVideoUrl().contains("rtmp") || Consts.mVideoEntity.getVideoUrl().contains("HLS")) {
                    CustomToast.showToast(mContext, "直播已结束", 3000);
                    mContext.mVideoFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    public void initObrilorSDK() {
        // Only the first call creates and initialises the helper; later calls do nothing, even if
        // the earlier init failed, because onInitFailed is empty.
        if (Consts.mSDKHelper == null) {
            Consts.mSDKHelper = FunSdkHelper.getInstance();
            Consts.mSDKHelper.testDebug(true);
            Consts.mSDKHelper.funInit(mContext.getApplicationContext(), mInitCallback);
        }
    }

    /**
     * Stores the order fields for the later payment, then shows login. Requires initObrilorSDK to
     * have run first, or mSDKHelper is null.
     */
    public void changeObrilor(String appOrderCode, String orderType, String payMoney, String commodityName, String commodityId, String commodityCount, String serverId, String serverName) {
        obrilor_appOrderCode = appOrderCode;
        obrilor_orderType = orderType;
        obrilor_payMoney = payMoney;
        obrilor_commodityName = commodityName;
        obrilor_commodityId = commodityId;
        obrilor_commodityCount = commodityCount;
        obrilor_serverId = serverId;
        obrilor_serverName = serverName;
        // The login result arrives in mLoginCallback, which starts the page's payment only on
        // success.
        Consts.mSDKHelper.funShowLoginOptions(mContext, mLoginCallback);
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs MainMethod. The callback
     * returns false for every message, so this handler is used only to post the JavaScript call in
     * onLoginSuccess.
     */
    Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    private IFunInitCallback mInitCallback = new IFunInitCallback() {
        @Override
        public void onInitSuccess(String userId) {
            // The default account is stored as JSON in the shared Consts.mObrilorUser; on init
            // failure it stays unset.
            UserAccount account = Consts.mSDKHelper.funGetDefAccount();
            Gson gson = new Gson();
            Consts.mObrilorUser = gson.toJson(account);
        }

        @Override
        public void onInitFailed(int code, String message) {

        }
    };

    private IFunLoginCallback mLoginCallback = new IFunLoginCallback() {
        @Override
        public void onLoginSuccess(GameAccount gameAccount) {
            UserAccount account = Consts.mSDKHelper.funGetDefAccount();
            Gson gson = new Gson();
            Consts.mObrilorUser = gson.toJson(account);
            // Posting runs loadUrl on payHandler's looper thread whatever thread the SDK calls
            // back on, since WebView calls must come from the thread it belongs to.
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContext.mWebView.loadUrl("javascript:ObrilorOrderPay()");
                }
            });
        }

        @Override
        public void onLoginFailed(int code, String message) {
            // The SDK's own message text is shown; cancelling login does nothing, so the page's
            // payment is not started.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoginCancel(int code) {

        }
    };
}
