/*
 * Builds a video player view in code: an IjkVideoView, a bottom bar with the current time, a seek
 * bar and the total time, and a loading animation on top. One handler drives it with four message
 * codes. Code 1 refreshes the bar every second, code 2 hides the bar, code 3 performs a pending
 * seek, and code 4 checks every 800 ms whether playback has stalled. Arrow keys act only while
 * MainActivity reports the video as enlarged, and they move a target on the bar. start() begins
 * the loops; stopPlayback() and stopBackgroundPlay() remove them.
 */
package com.gallatec.schedule.xx.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import com.gallatec.schedule.xx.MainActivity;
import com.gallatec.schedule.xx.R;
import com.gallatec.schedule.xx.ijkplayer.media.IjkVideoView;
import com.gallatec.schedule.xx.util.EduFoundUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class EPlayerView extends FrameLayout {
    Context mContext;
    IjkVideoView mVideoView;//播放器
    /**
     * Target position in ms; arrow keys move it, and each code 1 refresh and each code 3 seek
     * resets it to the playback position.
     */
    int seek_position;//拖动的位置
    /**
     * Playback position last read by the stall check in code 4.
     */
    int cur_time;
    /**
     * Duration divided by 100, set in start(); multiplied by the buffer percentage it gives the
     * secondary progress in ms.
     */
    int sec_progress_bar = 0;
    TextView mCurration;//当前时间
    TextView mDurcation;//全部时间
    SeekBar mSeekBar;//进度条
    LinearLayout layout_controller;//控制器
    ImageView mImageLoading;//loading图
    AnimationDrawable mLoadingAnim;//loading动画
    /**
     * Copied from MainActivity on every key event; while it is false, the key listener passes
     * arrow and back keys on.
     */
    boolean videoIsBig = false;//播放器是否是放大状态
    /**
     * Set by pause() and cleared by start(); while it is set, the loading image stays hidden.
     */
    boolean isPause = false;
    public EPlayerView(Context context) {
        super(context);
        init(context);
    }

    public EPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        mVideoView = new IjkVideoView(context);
        mCurration = new TextView(context);
        mDurcation = new TextView(context);
        mSeekBar = (SeekBar) LayoutInflater.from(mContext).inflate(R.layout.player_seekbar, null);
        mImageLoading = new ImageView(mContext);
        mImageLoading.setBackgroundResource(R.drawable.edufound_loading);
        // The background set just above is cast to AnimationDrawable, so that drawable resource
        // must be an animation list.
        mLoadingAnim = (AnimationDrawable) mImageLoading.getBackground();
        mLoadingAnim.start();

        mSeekBar.setFocusable(false);//seekbar不获取焦点
        mVideoView.setFocusable(true);
        // The video view takes focus so its key listener receives the remote's arrow keys.
        mVideoView.requestFocus();
        requestPlayerLayout();
    }

    /**
     * 构建播放器内部全部控件
     * mVideoView
     * window_layout
     * |---Space
     * |---layout_controller
     *     |---mCurration
     *     |---mSeekBar
     *     |---mDurcation
     * mImageLoading
     */
    void requestPlayerLayout() {
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //控制器
        LinearLayout window_layout = new LinearLayout(mContext);
        window_layout.setOrientation(LinearLayout.VERTICAL);

        Space flag_space = new Space(mContext);
        // Weights 5 and 1 give the space five sixths of the height and the control bar the bottom
        // sixth.
        LinearLayout.LayoutParams space_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5);
        flag_space.setLayoutParams(space_params);
        layout_controller = new LinearLayout(mContext);
        layout_controller.setBackgroundResource(R.color.translucent_background);

        LinearLayout.LayoutParams controller_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);//1指的是占剩下的1份
        layout_controller.setLayoutParams(controller_params);
        layout_controller.setOrientation(LinearLayout.HORIZONTAL);//进度条和时间在同一横线上
        layout_controller.addView(mCurration);//当前时间
        layout_controller.addView(mSeekBar);//进度条
        layout_controller.addView(mDurcation);//全部时间
        window_layout.addView(flag_space);
        window_layout.addView(layout_controller);

        addView(mVideoView);//视频播放
        addView(window_layout);//控制器
        // Added last so the loading image draws above both the video and the bar.
        addView(mImageLoading);

        //当前时间
        mCurration.setTextColor(0xffffffff);
        mCurration.setTextSize(24);
        mCurration.setText("00:00");
        mCurration.setGravity(Gravity.CENTER);
        // Each time label gets weight 1 and the seek bar weight 5, so the bar takes five sevenths
        // of the row's width.
        LinearLayout.LayoutParams curration_params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        mCurration.setLayoutParams(curration_params);
        //进度条
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSeekBar.getLayoutParams();
        params.weight = 5.0f;
        params.gravity = Gravity.CENTER;
        mSeekBar.setLayoutParams(params);
        //全部时间
        mDurcation.setTextColor(0xffffffff);
        mDurcation.setTextSize(24);
        mDurcation.setText("00:00");
        mDurcation.setGravity(Gravity.CENTER);
        mDurcation.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        //loading图
        FrameLayout.LayoutParams loading_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loading_params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mImageLoading.setLayoutParams(loading_params);

        /**
         * 对播放器设置一些监听
         */
        mVideoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                Logger.e("onSeekComplete");
                // A finished seek restarts the one-second refresh, which the arrow keys remove
                // while a target is being built.
                mVideoHandler.sendEmptyMessage(1);
            }
        });
        mVideoView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //放大状态由MainActivity提供
                videoIsBig = MainActivity.mIntences.mVideoIsBig;

                if(event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if(!videoIsBig) {
                        // While the video is not enlarged, the key is left to other handlers.
                        return false;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT://快退
                            //显示控制器
                            mVideoHandler.removeMessages(2);
                            mVideoHandler.removeMessages(1);
                            layout_controller.setVisibility(View.VISIBLE);
                            // Example: from 60000 ms, three presses give a target of 54000 ms; the
                            // label shows the bar's value, not seek_position.
                            seek_position = seek_position - 2000;
                            mSeekBar.setProgress(seek_position);
                            mCurration.setText(EduFoundUtil.getTime(mSeekBar.getProgress()));
                            mVideoHandler.sendEmptyMessageDelayed(2, 5000);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT://快进
                            //显示控制器
                            mVideoHandler.removeMessages(2);
                            mVideoHandler.removeMessages(1);
                            layout_controller.setVisibility(View.VISIBLE);
                            seek_position = seek_position + 2000;
                            mSeekBar.setProgress(seek_position);
                            mCurration.setText(EduFoundUtil.getTime(mSeekBar.getProgress()));
                            mVideoHandler.sendEmptyMessageDelayed(2, 5000);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Center and enter are left to other handlers.
                            return false;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            break;
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_ESCAPE:
                            // Back hides a visible bar, but returns false either way, so the key
                            // still reaches other handlers.
                            if (layout_controller.getVisibility() == View.VISIBLE) {
                                layout_controller.setVisibility(View.INVISIBLE);
                                return false;
                            }
                            return false;
                        default:
                            break;
                    }

                } else if(event.getAction() == KeyEvent.ACTION_UP) {
                    if(!videoIsBig) {
                        return false;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            //松开按键后延时跳转
                            mVideoHandler.removeMessages(3);
                            // Each release restarts an 800 ms timer, so a quick run of presses
                            // ends in one seek to the last target.
                            mVideoHandler.sendEmptyMessageDelayed(3, 800);
                            return true;
                    }
                }

                // Up, down and keys without a case end here and are consumed, as are key actions
                // other than down and up.
                return true;
            }
        });
    }

    Handler mVideoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //刷新进度条
                    seek_position = mVideoView.getCurrentPosition();
                    mCurration.setText(EduFoundUtil.getTime(mVideoView.getCurrentPosition()));
                    mDurcation.setText(EduFoundUtil.getTime(mVideoView.getDuration()));
                    mSeekBar.setProgress(mVideoView.getCurrentPosition());
                    // Example: a 200000 ms video gives sec_progress_bar 2000; at 40 percent
                    // buffered, the secondary mark is 80000 ms, on the same scale as max.
                    mSeekBar.setSecondaryProgress(sec_progress_bar * mVideoView.getBufferPercentage());//缓存
                    mSeekBar.setMax(mVideoView.getDuration());
                    //每隔一秒刷新seekbar
                    mVideoHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    // Sent 5000 ms after start() or the latest arrow key press.
                    layout_controller.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    // Seeks to the position built up by the arrow keys as the bar clamped it to the
                    // 0..max range, then resyncs seek_position to it.
                    mVideoView.seekTo(mSeekBar.getProgress());
                    seek_position = mSeekBar.getProgress();
                    break;
                case 4:
                    //loading 显示判断
                    cur_time = mVideoView.getCurrentPosition();
                    // A position equal to the last code 1 or 3 value means playback has not moved.
                    // Example: target 30000 and current 30000 shows the loading animation unless
                    // paused.
                    if (seek_position == (cur_time) && !isPause) {
                        mImageLoading.setVisibility(View.VISIBLE);
                        mLoadingAnim.start();
                    } else {
                        mImageLoading.setVisibility(View.GONE);
                        mLoadingAnim.stop();
                    }
                    // Self-rescheduling like code 1; stopPlayback() and stopBackgroundPlay() remove code 4.
                    mVideoHandler.sendEmptyMessageDelayed(4, 800);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    public void stopPlayback() {
        mVideoView.stopBackgroundPlay();
        mVideoHandler.removeMessages(1);//对seekbar更新的消息，退出的时候需要暂停
        mVideoHandler.removeMessages(2);//隐藏控制器的消息，退出时销毁
        mVideoHandler.removeMessages(3);
        mVideoHandler.removeMessages(4);
        // Resets the bar and labels to zero, so the next video starts from a blank state.
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mCurration.setText("00:00");
        mDurcation.setText("00:00");
    }

    public void release(boolean cleartargetstate) {
        mVideoView.release(cleartargetstate);
    }

    /**
     * Same message cleanup as stopPlayback, without resetting the bar or labels.
     */
    public void stopBackgroundPlay(){
        mVideoView.stopBackgroundPlay();

        mVideoHandler.removeMessages(1);
        mVideoHandler.removeMessages(2);
        mVideoHandler.removeMessages(3);
        mVideoHandler.removeMessages(4);
    }

    public void pause(){
        // Only sets the flag and pauses the player; the refresh and stall loops keep running.
        isPause = true;
        mVideoView.pause();
    }

    public void releaseWithoutStop(){
        mVideoView.releaseWithoutStop();
    }

    public void setRender(int render){
        mVideoView.setRender(render);
    }

    public void start(){
        isPause = false;
        // Read before mVideoView.start(), so it uses whatever duration the player reports at this
        // point.
        sec_progress_bar = mVideoView.getDuration() / 100;
        // Starts the one-second refresh and the 800 ms stall loop, shows the bar, and schedules it
        // to hide in 5000 ms.
        mVideoHandler.sendEmptyMessage(1);
        mVideoHandler.removeMessages(2);
        layout_controller.setVisibility(View.VISIBLE);
        mVideoHandler.sendEmptyMessageDelayed(4, 800);
        mVideoHandler.sendEmptyMessageDelayed(2, 5000);
        mVideoView.start();
    }

    public void setVideoPath(String path){
        mVideoView.setVideoPath(path);
    }

    public int getCurrentPosition(){
        return mVideoView.getCurrentPosition();
    }

    public int getDuration(){
        return mVideoView.getDuration();
    }

    public void seekTo(int time){
        // Seeks directly, without touching seek_position or the bar; both catch up at the next
        // code 1 refresh.
        mVideoView.seekTo(time);
    }

    public boolean isPlaying(){
        return mVideoView.isPlaying();
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onError){
        mVideoView.setOnErrorListener(onError);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener completionListener){
        mVideoView.setOnCompletionListener(completionListener);
    }
}
