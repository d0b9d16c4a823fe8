/*
 * Plays one stream whose URL comes from the intent extra player_url, with a seek bar and time
 * controller driven by remote keys. onCreate wires the views, registers completion, error and
 * prepared callbacks, then starts playback; completion or an error closes the screen. Once
 * prepared, videoHandler runs self-reposting loops on the thread that built the activity:
 * PLAYER_SET_TIME every 500 ms, PLAYER_LOADING every 800 ms and PLAYER_SET_BUFFER every 200 ms,
 * while PLAYER_SHOW_CONTROLLER schedules a hide 5 s later. Before preparation only back and escape
 * act; afterwards center toggles pause, and left/right move the bar on key-down and seek on
 * key-up.
 */
package com.gallatec.schedule.xx;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallatec.schedule.xx.ijkplayer.media.IjkVideoView;
import com.gallatec.schedule.xx.util.EduFoundUtil;
import com.gallatec.schedule.xx.view.CustomToast;
import com.gallatec.schedule.xx.view.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerActivity extends BaseActivity {

    /**
     * Message codes for videoHandler; it acts only on these six and ignores any other what.
     */
    final int PLAYER_START = 0x00f6511;
    final int PLAYER_SHOW_CONTROLLER = 0x00f6522;
    final int PLAYER_HIDE_CONTROLLER = 0x00f6523;
    final int PLAYER_SET_TIME = 0x00f6524;
    final int PLAYER_LOADING = 0x00f6525;
    final int PLAYER_SET_BUFFER = 0x00f6526;

    IjkVideoView mVideoView;
    LinearLayout mController;

    SeekBar mSeekBar;
    TextView mCurrent, mDuration;

    int PLAYER_SEEK_TIME = 2000; //每次快进/快退的毫秒数

    /**
     * Position in ms copied from the seek bar at each PLAYER_SET_TIME tick; PLAYER_LOADING
     * compares it with the live position to spot a stall, and the left key measures back from it.
     */
    int cur_progress = 0;
    int seek_count=1;
    boolean isPrepared = false; //播放器准备
    ImageView mPlayerStatus,mPlayerLoading;
    AnimationDrawable mLoadingAnim;
    /**
     * True only while the center or enter key has paused playback, so PLAYER_LOADING does not take
     * a paused, unmoving position for buffering.
     */
    boolean userKeyPause = false;
    int cur_time=0;
    /**
     * One percent of the duration in ms, so multiplying by the buffer percentage gives bar units;
     * e.g. a 600000 ms video gives 6000, and 40% buffered sets the secondary progress to 240000.
     */
    int sec_progress_bar = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initView();
        setListener();
        // Views and listeners must exist before this call, because setVideoUrl starts playback at
        // once and the prepared callback touches the views.
        setVideoUrl(getIntent().getStringExtra("player_url"));
    }

    void initView() {
        mVideoView = (IjkVideoView) findViewById(R.id.player_videoview);
        mController = (LinearLayout) findViewById(R.id.player_controller);
        mSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
        mCurrent = (TextView) findViewById(R.id.player_current);
        mDuration = (TextView) findViewById(R.id.player_duration);
        mPlayerStatus = (ImageView) findViewById(R.id.player_video_status);
        mPlayerLoading = (ImageView) findViewById(R.id.player_video_loading);
        // The loading image's background must be an AnimationDrawable or this cast fails; the
        // spinner runs from here until onPrepared stops it.
        mLoadingAnim = (AnimationDrawable) mPlayerLoading.getBackground();
        mLoadingAnim.start();
    }

    void setListener() {
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // End of playback closes the screen; onDestroy then clears the loops and stops the
                // player.
                finish();
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Logger.e("onError:what=" + what + "&extra:" + extra);
                CustomToast.showToast(PlayerActivity.this, "播放器出现异常：what" + what + "--extra:" + extra, 3000);
                finish();
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {  //准备播放
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                mPlayerLoading.setVisibility(View.GONE);
                mLoadingAnim.stop();
                // Messages sent here run in the order sent, so PLAYER_START sets the bar's maximum
                // before PLAYER_SET_TIME writes the first progress into it.
                videoHandler.sendEmptyMessage(PLAYER_START);
                videoHandler.sendEmptyMessage(PLAYER_SHOW_CONTROLLER);
                videoHandler.sendEmptyMessage(PLAYER_SET_TIME);
                videoHandler.sendEmptyMessage(PLAYER_LOADING);
                isPrepared = true;

                // Integer division drops the remainder: 12345 ms gives 123, so full buffering
                // shows 12300, just short of the bar's maximum of 12345.
                sec_progress_bar =mVideoView.getDuration()/100;
                videoHandler.sendEmptyMessage(PLAYER_SET_BUFFER);
            }
        });
    }

    void setVideoUrl(String player_url) {
        Logger.e("url:" + player_url);
        mVideoView.setVideoURI(Uri.parse(player_url));
        mVideoView.start();
    }

    /**
     * Built without a Looper, the handler binds to the thread creating the activity, so every case
     * may update views directly.
     */
    Handler videoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYER_START:
                    // Bar units are milliseconds, so player positions can be written straight into
                    // its progress.
                    mSeekBar.setMax(mVideoView.getDuration());
                    mDuration.setText(EduFoundUtil.getTime(mVideoView.getDuration()));
                    break;
                case PLAYER_SHOW_CONTROLLER:
                    // Cancelling the pending hide first restarts the 5 s timer on each show, so
                    // the controller stays up while keys keep arriving.
                    videoHandler.removeMessages(PLAYER_HIDE_CONTROLLER);
                    mController.setVisibility(View.VISIBLE);
                    videoHandler.sendEmptyMessageDelayed(PLAYER_HIDE_CONTROLLER, 5000);
                    break;

                case PLAYER_HIDE_CONTROLLER:
                    videoHandler.removeMessages(PLAYER_SHOW_CONTROLLER);
                    mController.setVisibility(View.INVISIBLE);
                    break;
                case PLAYER_SET_TIME:
                    mCurrent.setText(EduFoundUtil.getTime(mVideoView.getCurrentPosition()));
                    mSeekBar.setProgress(mVideoView.getCurrentPosition());
                    cur_progress = mSeekBar.getProgress();
                    // Re-posts itself; left/right key-down remove this message to freeze the bar
                    // while it is moved by keys, and key-up sends it again.
                    videoHandler.sendEmptyMessageDelayed(PLAYER_SET_TIME, 500);
                    break;
                case PLAYER_LOADING:
                    //显示正在缓冲中
                    cur_time = mVideoView.getCurrentPosition();
                    // Treated as buffering when the position has not moved since the last
                    // PLAYER_SET_TIME tick and the user has not paused.
                    if (cur_progress == cur_time && !userKeyPause) {
                        //缓冲
                        mPlayerLoading.setVisibility(View.VISIBLE);
                        mLoadingAnim.start();
                    } else {
                        //不缓冲
                        mPlayerLoading.setVisibility(View.GONE);
                        mLoadingAnim.stop();
                    }
                    videoHandler.sendEmptyMessageDelayed(PLAYER_LOADING, 800);
                    break;
                case PLAYER_SET_BUFFER:
                    //设置缓冲条
                    mSeekBar.setSecondaryProgress(sec_progress_bar*mVideoView.getBufferPercentage());
                    videoHandler.sendEmptyMessageDelayed(PLAYER_SET_BUFFER, 200);
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run after the callback; it is not
            // overridden here, so nothing more happens.
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before preparation this is the only key action: the method then skips the switch and
        // returns true, consuming every other key.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        if (isPrepared) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    // Queued ticks are removed first so none runs against the stopped player.
                    removeHandler();
                    mVideoView.stopPlayback();
                    finish();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // mPlayerStatus is visible only while paused, and userKeyPause follows the
                    // toggle so the buffering check ignores a deliberate pause.
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        mPlayerStatus.setVisibility(View.VISIBLE);
                        userKeyPause = true;
                    } else {
                        mVideoView.start();
                        mPlayerStatus.setVisibility(View.GONE);
                        userKeyPause = false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    videoHandler.removeMessages(PLAYER_SET_TIME);
                    // Left starts from cur_progress, not the bar; while the time loop is stopped
                    // that value stays fixed. SeekBar clamps progress to 0..max, so seeks stop at
                    // either end.
                    mSeekBar.setProgress(cur_progress - PLAYER_SEEK_TIME);
                    mCurrent.setText(EduFoundUtil.getTime(mSeekBar.getProgress()));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    videoHandler.removeMessages(PLAYER_SET_TIME);
                    // Right starts from the bar itself, so each repeat of a held key adds 2000 ms:
                    // a bar at 30000 reaches 36000 after three repeats.
                    mSeekBar.setProgress(mSeekBar.getProgress() + PLAYER_SEEK_TIME);
                    mCurrent.setText(EduFoundUtil.getTime(mSeekBar.getProgress()));
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
            }
            // Every key handled after preparation, up and down included, re-shows the controller
            // and restarts its 5 s hide timer.
            videoHandler.sendEmptyMessage(PLAYER_SHOW_CONTROLLER);
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isPrepared || (keyCode == KeyEvent.KEYCODE_ESCAPE && keyCode == KeyEvent.KEYCODE_BACK)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The player seeks only on release, to wherever the key-down repeats left the
                    // bar, and the time loop then resumes from there.
                    mVideoView.seekTo(mSeekBar.getProgress());
                    videoHandler.sendEmptyMessage(PLAYER_SET_TIME);
                    seek_count = 1;
                    videoHandler.sendEmptyMessage(PLAYER_SHOW_CONTROLLER);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mVideoView.seekTo(mSeekBar.getProgress());
                    videoHandler.sendEmptyMessage(PLAYER_SET_TIME);
                    seek_count = 1;
                    videoHandler.sendEmptyMessage(PLAYER_SHOW_CONTROLLER);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Removes every message code the handler uses. Later calls, such as a repeated back key or
     * onDestroy after back, find the handler gone and do nothing.
     */
    void removeHandler() {
        if (videoHandler == null) {
            return;
        }
        videoHandler.removeMessages(PLAYER_START);
        videoHandler.removeMessages(PLAYER_SET_TIME);
        videoHandler.removeMessages(PLAYER_SHOW_CONTROLLER);
        videoHandler.removeMessages(PLAYER_HIDE_CONTROLLER);
        videoHandler.removeMessages(PLAYER_LOADING);
        videoHandler.removeMessages(PLAYER_SET_BUFFER);
        videoHandler = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Completion, an error or back before preparation get here with the loops and the player
        // still running.
        removeHandler();
        mVideoView.stopPlayback();
    }
}
