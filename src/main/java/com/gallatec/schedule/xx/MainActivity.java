/*
 * Hosts a full-screen WebView that runs the app's web pages and links them to native features for
 * a remote-controlled screen. onCreate fixes the start-up order: initInfo restores or creates the
 * user identity and builds the start URL. initView then wires the WebView, loading animation,
 * notice marquee and ijk video player, and loads that URL, after which initNetwork starts a timer
 * that samples download speed. Remote keys reach the page as boxEventHandler JavaScript calls, and
 * the page calls back through the named JavaScript interfaces registered in setWebView. Work from
 * other threads reaches the views through three Handlers keyed by msg.what codes, and user data is
 * shared through the static Consts.mUserData.
 */
package com.gallatec.schedule.xx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.schedule.xx.entity.UserDataBean;
import com.gallatec.schedule.xx.interfaces.AnimMusicInterface;
import com.gallatec.schedule.xx.interfaces.BackGroundMusicInterface;
import com.gallatec.schedule.xx.interfaces.ClickMusicInterface;
import com.gallatec.schedule.xx.interfaces.GallatecInterface;
import com.gallatec.schedule.xx.interfaces.GallatecNetworkInterface;
import com.gallatec.schedule.xx.interfaces.GallatecPayInterface;
import com.gallatec.schedule.xx.interfaces.VideoInterface;
import com.gallatec.schedule.xx.method.MainMethod;
import com.gallatec.schedule.xx.util.Consts;
import com.gallatec.schedule.xx.util.DeviceUtil;
import com.gallatec.schedule.xx.util.DeviceUuidFactory;
import com.gallatec.schedule.xx.util.EduFoundUtil;
import com.gallatec.schedule.xx.util.FileUtil;
import com.gallatec.schedule.xx.util.FtpUtil;
import com.gallatec.schedule.xx.util.SPutil;
import com.gallatec.schedule.xx.view.AutoScrollTextView;
import com.gallatec.schedule.xx.view.CustomToast;
import com.gallatec.schedule.xx.view.EPlayerView;
import com.gallatec.schedule.xx.view.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.Config;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MainActivity extends BaseActivity {

    /**
     * Static handle to the most recently created instance; it is set before any other start-up
     * step because every helper built during start-up receives it as its context.
     */
    public static MainActivity mIntences;
    /**
     * 公共PopupWindow
     */
    public PopupWindow mPublicPopupWindow;
    /**
     * 主页面WebView
     */
    public WebView mWebView;
    public MainMethod mMainMethod;
    //主页面GIF
    public ImageView mPageLoadingImg;
    public ImageView mErrorImg;
    public AutoScrollTextView autoScrollTextView;
    public FrameLayout mVideoFrame;
    /**
     * 视频播放状态
     */
    public ImageView mVideoStatusImg;
    /**
     * 自定义播放器
     */
    public EPlayerView mVideoView;
    public boolean mVideoIsBig = false;

    //背景音乐
    BackGroundMusicInterface mBGMusicInterface;
    //动画音乐
    AnimMusicInterface mAMusicInterface;
    //支付结果提示
    GallatecPayInterface mPayInterface;
    DeviceUtil dUtil;
    /**
     * 本页面加载的首页地址：首页地址（或启动 url）加上启动参数
     */
    String mIndexUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because initInfo, initView and the bridge objects all pass mIntences on
        // as their Context.
        mIntences = this;
        initException();
        setContentView(R.layout.activity_main);
        // initInfo must run before initView: it creates the two music bridges that setWebView
        // registers and sets mIndexUrl, which initView loads. Because all three calls share one
        // try, an IOException from initInfo also skips view and network setup and only prints the
        // stack trace.
        try {
            Config.init(mIntences);
            initInfo();
            initView();
            initNetwork();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each navigation key is sent to the page as boxEventHandler('key_down', name). Only BACK
        // and ESCAPE return true, so the activity does not close; the other keys also fall through
        // to the default handling below.
        switch (keyCode) {
            // HOME finishes every activity listed in Consts.mActivity and then kills this process,
            // so nothing after this case runs.
            case KeyEvent.KEYCODE_HOME:
                for (int i = 0; i < Consts.mActivity.size(); i++) {
                    Consts.mActivity.get(i).finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                mWebView.loadUrl("javascript:boxEventHandler('key_down','KEY_BACK')");
                return true;//拦截返回按键
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mWebView.loadUrl("javascript:boxEventHandler('key_down','KEY_DOWN')");
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mWebView.loadUrl("javascript:boxEventHandler('key_down','KEY_LEFT')");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mWebView.loadUrl("javascript:boxEventHandler('key_down','KEY_RIGHT')");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mWebView.loadUrl("javascript:boxEventHandler('key_down','KEY_UP')");
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mWebView.loadUrl("javascript:boxEventHandler('key_down','KEY_SELECT')");
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown with 'key_up' events. Here HOME only finishes the listed activities
        // and does not kill the process.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                for (int i = 0; i < Consts.mActivity.size(); i++) {
                    Consts.mActivity.get(i).finish();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                mWebView.loadUrl("javascript:boxEventHandler('key_up','KEY_BACK')");
                return true;//拦截返回按键
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mWebView.loadUrl("javascript:boxEventHandler('key_up','KEY_DOWN')");
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mWebView.loadUrl("javascript:boxEventHandler('key_up','KEY_LEFT')");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mWebView.loadUrl("javascript:boxEventHandler('key_up','KEY_RIGHT')");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mWebView.loadUrl("javascript:boxEventHandler('key_up','KEY_UP')");
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mWebView.loadUrl("javascript:boxEventHandler('key_up','KEY_SELECT')");
                break;
            default:
                break;

        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // The analytics session is tied to the stored uid only when one exists. onPause signs the
        // profile off again, so each resume and pause pair brackets one signed-in span.
        if (null != Consts.mUserData.userInfo.getUid()) {
            MobclickAgent.onProfileSignIn(Consts.mUserData.userInfo.getUid());
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        MobclickAgent.onProfileSignOff();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service bindings of both music bridges. It also cancels the speed timer,
        // whose task would otherwise keep posting a new reading every two seconds after the
        // activity is gone.
        mBGMusicInterface.unBindServer();
        mAMusicInterface.unBindServer();
        mNetSpeedTimer.cancel();
        // The player is stopped, released and its frame hidden only when the player view was
        // found.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
            mVideoFrame.setVisibility(View.GONE);
        }

    }

    /**
     * 获取IP地址
     */
    public void getLocalIpAddress() {
        // Walks every network interface and every address on it, and shows a ten-second toast for
        // each non-loopback address, IPv4 and IPv6 alike. A SocketException during enumeration
        // ends the walk silently.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();


                    if (!inetAddress.isLoopbackAddress()) {
                        CustomToast.showToast(mIntences, inetAddress.getHostAddress().toString(), 10000);
                    }
                }
            }
        } catch (SocketException e) {
        }
    }

    /**
     * Resolves the user identity in this order: JSON saved in preferences, then a JSON backup on
     * the SD card (which is copied back into preferences), then a legacy key=value record, and
     * finally a freshly generated device UUID. It then builds mIndexUrl from the chosen base URL
     * plus the appCode, uuid and versionCode parameters.
     */
    public void initInfo() throws IOException {
        dUtil = new DeviceUtil();
        mMainMethod = new MainMethod();
        mMainMethod.setContext(mIntences);
        mMainMethod.initObrilorSDK();
        // A fresh empty bean, so the fallback branches below can set fields on userInfo. The Gson
        // branches replace the whole object.
        Consts.mUserData = new UserDataBean();
        Consts.mUserData.userInfo = new UserDataBean.UserInfo();
        mBGMusicInterface = new BackGroundMusicInterface(mIntences);
        mAMusicInterface = new AnimMusicInterface(mIntences);
        String spUserJson = SPutil.getPrefString(mIntences, Consts.sp_userInfoKey, null);
        if (spUserJson != null && !spUserJson.equals("")) {
            Consts.mUserData = mGson.fromJson(spUserJson, Consts.mUserData.getClass());
        } else {
            //从SD卡中获取
            String sdUserJson = FileUtil.recoverFromSD(Consts.SD_DATA_NAME);
            if (!EduFoundUtil.isEmpty(sdUserJson)) {
                Consts.mUserData = mGson.fromJson(sdUserJson, Consts.mUserData.getClass());
                SPutil.setPrefString(mIntences, Consts.sp_userInfoKey, sdUserJson);
            } else {
                String OldData = FileUtil.GetGallatecData();
                if (OldData != null && !EduFoundUtil.isEmpty(OldData)) {
                    // The legacy record is read as one leading character followed by two key=value
                    // pairs joined by '&'. For example, "?uuid=ab12&stu_no=7" gives "uuid=ab12"
                    // and "stu_no=7", so the uid becomes "ab12" and the student number "7".
                    String uuidString = OldData.substring(1, OldData.lastIndexOf("&"));
                    String stu_noString = OldData.substring(OldData.lastIndexOf('&') + 1, OldData.length());
                    String uuid = uuidString.split("=")[1];
                    String stu_no = stu_noString.split("=")[1];
                    // The fields are filled only while still null, which on the bean created just
                    // above is always the case.
                    if (Consts.mUserData.userInfo.getStu_no() == null) {
                        Consts.mUserData.userInfo.setStu_no(stu_no);
                    }
                    if (Consts.mUserData.userInfo.getUid() == null) {
                        Consts.mUserData.userInfo.setUid(uuid);
                    }
                } else {
                    //初始化UUID
                    new DeviceUuidFactory(mIntences);
                    Consts.mUserData.userInfo.setUid(DeviceUuidFactory.getUuid().toString());
                }
            }

        }

        // The parameters are concatenated straight onto the base URL; no separator is added here.
        String params = "appCode=" + Consts.APP_ID + "&uuid=" + Consts.mUserData.userInfo.getUid() + "&versionCode="
                + EduFoundUtil.getVersionCode(mIntences);
        String intent_url = getIntent().getStringExtra("url");
        // 启动 url 只接受首页所在站点的页面，其他地址仍加载首页
        Uri index = Uri.parse(Consts.index_url);
        // The launch intent's url is accepted only if it starts with the index URL's scheme,
        // "://", host and a slash. An empty value, another host, or a host followed by a port
        // instead of a slash all fall back to Consts.index_url.
        if (EduFoundUtil.isEmpty(intent_url) || !intent_url.startsWith(index.getScheme() + "://" + index.getHost() + "/")) {
            mIndexUrl = Consts.index_url + params;
        } else {
            mIndexUrl = intent_url + params;
        }
    }

    public void initView() {
        mWebView = (WebView) findViewById(R.id.webview_main);
        // Raised so the page starts above the loading and error images; message 4082 later puts
        // the loading image back on top.
        mWebView.bringToFront();

        // 加载的gif是背景的形式，而不是在imageview中显示
        mPageLoadingImg = (ImageView) findViewById(R.id.pageloading_main);
        // The cast expects the image's background to be an animation-list drawable. Starting it
        // here keeps the animation running until message 4084 hides the view.
        AnimationDrawable anim = (AnimationDrawable) mPageLoadingImg
                .getBackground();
        anim.start();
        mErrorImg = (ImageView) findViewById(R.id.errorimage_main);

        autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);
        autoScrollTextView.init(mActivity.getWindowManager());
        setWebView();

        //视频播放器初始化
        mVideoFrame = (FrameLayout) findViewById(R.id.video_viewframe);
        // The native ijk libraries are loaded before the player view below is looked up and used.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView = (EPlayerView) mActivity.findViewById(R.id.video_view);
        // A playback error shows a three-second toast with the what and extra codes. Returning
        // false marks the error as not handled by this listener.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                CustomToast.showToast(mIntences, "播放器播放视频异常:what:" + what + "--extra:" + extra, 3000);
                return false;
            }
        });
        mVideoStatusImg = (ImageView) findViewById(R.id.videostatus_main);

        Logger.e("loadUrl:" + mIndexUrl);
        // The page loads only now, after setWebView has configured the WebView and registered
        // every JavaScript bridge.
        mWebView.loadUrl(mIndexUrl);

    }

    public void setWebView() {
        // Below API 19, images stay off until onPageFinished turns them on, so the page's text and
        // layout arrive first.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        // Not focusable, so remote keys go to this activity's onKeyDown and onKeyUp, which forward
        // them to the page script.
        mWebView.setFocusable(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A transparent background lets the views stacked behind the WebView show through.
        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        //设置是否可以缩放
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDisplayZoomControls(false);

        // All three overrides only defer to the default behaviour.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            // Every navigation, including links to other hosts, is loaded inside this same
            // WebView. Child views are removed first.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.removeAllViews();
                view.loadUrl(url);
                return true;
            }

            // A load error shows the error image. Outside debug mode, a full-screen popup also
            // appears, offering the exit that saves and uploads an error log.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mErrorImg.setBackgroundResource(R.drawable.edufound_error_page);
                mErrorImg.setVisibility(View.VISIBLE);
                if (Consts.isDebug) {

                } else {
                    showErrorPopupDialog(String.valueOf(errorCode), description);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // WebView callbacks already run on the main thread. The message is sent from a
                // short-lived thread, and mMainHandler still handles it on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mMainHandler.sendEmptyMessage(4082);
                    }
                }).start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Turns image loading back on for the pre-19 case once the page has finished.
                boolean loadsImages = mWebView.getSettings().getLoadsImagesAutomatically();
                if (!loadsImages) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
                // 公告滚动条只在index页面显示
                if (url.contains("index?")) {
                    autoScrollTextView.setVisibility(View.VISIBLE);
                } else {
                    autoScrollTextView.setVisibility(View.GONE);
                }

                //隐藏加载中的gif
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mMainHandler.sendEmptyMessage(4084);
                    }
                }).start();
                super.onPageFinished(view, url);
            }

        });
        // Each bridge object becomes reachable from page JavaScript under the given global name.
        // The pay and music bridges are kept in fields so onActivityResult and onDestroy can reach
        // them.
        mWebView.addJavascriptInterface(new GallatecInterface(mIntences), "gallatecJS");
        mWebView.addJavascriptInterface(new VideoInterface(mIntences), "videoJS");
        mPayInterface = new GallatecPayInterface(mIntences);
        mWebView.addJavascriptInterface(mPayInterface, "gallatecPay");
        mWebView.addJavascriptInterface(new GallatecNetworkInterface(mIntences), "gallatecNetwork");
        mWebView.addJavascriptInterface(new ClickMusicInterface(mIntences), "gallatecClickMusic");
        mWebView.addJavascriptInterface(mBGMusicInterface, "gallatecBGMusic");
        mWebView.addJavascriptInterface(mAMusicInterface, "gallatecAnimMusic");
    }

    /**
     * Builds the error text, then covers the screen with a focusable popup whose only control is
     * the exit image. That image takes focus, so the remote's select key triggers it.
     */
    public void showErrorPopupDialog(String errorCode, String description) {
        View dialog_view = LayoutInflater.from(mActivity).inflate(
                R.layout.error_dialog_layout, null);
        dialog_view.setFocusable(true);
        ImageView exit = (ImageView) dialog_view.findViewById(R.id.dialog_exit);
        final StringBuffer sb = new StringBuffer();
        sb.append("errorCode:" + errorCode);
        sb.append("---------------------------------\n");
        sb.append("description:" + description);
        sb.append("---------------------------------\n");
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the network up, the click writes the log to the SD card and uploads it by
                // FTP on a background thread; the process is killed once the upload reports it is
                // done. The popup is dismissed and the activity finished straight away, without
                // waiting. Without network, the process is killed at once.
                if (Consts.mNetWorkIsOK) {
                    File dir = new File("mnt/sdcard/edufound_log/");
                    if (!dir.exists()) { //判断文件夹是否存在,如果不存在就创建文件夹
                        dir.mkdirs();
                    }
                    FileOutputStream fos = null;
                    try {
                        long timestamp = System.currentTimeMillis();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                        String mSaveDate = simpleDateFormat.format(new Date());
                        String finalStu = "";
                        if (!EduFoundUtil.isEmpty(Consts.mUserData.userInfo.getStu_no())) {
                            finalStu = Consts.mUserData.userInfo.getStu_no();
                        }


                        // The local name joins the student number (empty if unknown), a
                        // yyyy-MM-dd-HH-mm-ss time, "--" and the epoch milliseconds, so two exits
                        // within the same second still get distinct files.
                        final String log_Name = finalStu + mSaveDate + "--" + timestamp + ".log";
                        if (Environment.getExternalStorageState()
                                .equals(Environment.MEDIA_MOUNTED)) {
                            fos = new FileOutputStream("mnt/sdcard/edufound_log/" + log_Name);
                            fos.write(sb.toString().getBytes());
                            // 关闭文件流
                            fos.close();
                        }
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMdd");
                        String date = simpleDateFormat2.format(new Date());
                        final String url = "/logs/android/";
                        Logger.e("url:" + url);
                        if (!EduFoundUtil.isEmpty(Consts.mUserData.userInfo.getStu_no())) {
                            Consts.mUserData.userInfo.getStu_no();
                        } else {
                            SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            simpleDateFormatTime.format(new Date());
                        }

                        final String finalStudentName = finalStu;
                        // The remote name joins the yyyyMMdd date, the app id and the student
                        // number with underscores. Uploads for the same student on the same day
                        // therefore share one name under /logs/android/.
                        final String finalStruc = date + "_" + Consts.APP_ID + "_" + finalStudentName + ".log";


                        new Thread() {
                            @Override
                            public void run() {
                                FtpUtil.ftpUpload(url, finalStruc, "mnt/sdcard/edufound_log/"
                                        + log_Name, new FtpUtil.upLoadListrner() {
                                    @Override
                                    public void onLoadOver() {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(1);
                                    }
                                });
                            }
                        }.start();
                    } catch (Exception e) {
                        // A failure while writing the file or starting the upload is only logged.
                        // The popup is still dismissed and the activity finished below.
                        Logger.e("an error occured while writing file...", e);

                    }
                    mPublicPopupWindow.dismiss();
                    mActivity.finish();
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }
        });
        mPublicPopupWindow = new PopupWindow(dialog_view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPublicPopupWindow.setFocusable(true);
        exit.setFocusable(true);
        exit.requestFocus();
        mPublicPopupWindow.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
    }

    /**
     * Created while the activity is being constructed on the main thread, so its messages run
     * there. Returning false from the callback lets the Handler's own handleMessage run
     * afterwards.
     */
    public Handler mMainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 4082: // 显示加载中
                    mPageLoadingImg.bringToFront();
                    mPageLoadingImg.setVisibility(View.VISIBLE);
                    break;
                case 4084: // 隐藏加载中
                    mPageLoadingImg.setVisibility(View.GONE);
                    break;
                case GallatecInterface.SET_MARQUEE: // 滚动显示公告
                    autoScrollTextView.setVisibility(View.VISIBLE);
                    autoScrollTextView.setBackgroundColor(Color.TRANSPARENT);
                    // The notice text comes from msg.obj. init is called again before startScroll
                    // so scrolling uses the new text.
                    autoScrollTextView.setText(msg.obj.toString());
                    autoScrollTextView.init(mActivity.getWindowManager());
                    autoScrollTextView.startScroll();
                    autoScrollTextView.bringToFront();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 外部视频文件播放打开
     */
    public Handler mVideoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes 1, 2, 3, 5 and 6 hand off to MainMethod, with each exception caught and
            // printed so a failing player call cannot crash the main thread. Code 2 raises the
            // WebView before hiding the player, code 7 raises the video frame above it, and code 4
            // only hides the status image.
            switch (msg.what) {
                case 1: // 播放
                    Logger.e("setVideoPlay");
                    try {
                        mMainMethod.setVideoPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: // 关闭
                    mWebView.bringToFront();
                    try {
                        mMainMethod.hideVideoPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 3: // 暂停
                    try {
                        Logger.e("handler里面调用pauseVideoPlay");
                        mMainMethod.pauseVideoPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4: // 隐藏视频状态图
                    mVideoStatusImg.setVisibility(View.GONE);
                    break;
                case 5: // 缩放
                    try {
                        mMainMethod.changeVideoPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6: // 开始
                    mVideoStatusImg.setVisibility(View.GONE);
                    try {
                        mMainMethod.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7: // 视频层置顶
                    mVideoFrame.bringToFront();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Network speed label, hidden at start and shown or hidden by messages 1 and 2 of
     * mNetworkHandler.
     */
    public TextView internerView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 passes a payment result to the pay bridge's handler: a "back" extra of 1 sends
        // message 1392629, and any other value sends 1392630. Request 51724280 shows a toast, with
        // state 0 meaning failure and any other value success. Results other than RESULT_OK are
        // ignored in both cases.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle.getInt("back") == 1) {
                        bundle.getString("Out_trade_no");
                        mPayInterface.resultHandler.sendEmptyMessage(1392629); //支付成功
                    } else {
                        mPayInterface.resultHandler.sendEmptyMessage(1392630);
                    }
                }
                break;
            case 51724280: {
                if (resultCode == RESULT_OK) {
                    int state = data.getIntExtra("state", 0);
                    if (state == 0) {
                        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        }
    }

    /**
     * KB received and time of the previous sample. showNetSpeed measures against them, then
     * replaces them with the current values.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    /**
     * 网速刷新的定时器，页面销毁时取消
     */
    private Timer mNetSpeedTimer;

    /**
     * Returns 0 when the system reports per-uid traffic stats as unsupported. Otherwise it returns
     * the device-wide received byte count, turned into whole KB by integer division.
     */
    private long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    /**
     * 初始化网速显示
     */
    public void initNetwork() {
        internerView = (TextView) findViewById(R.id.internerView);
        internerView.setVisibility(View.GONE);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        internerView.setGravity(Gravity.CENTER_VERTICAL);
        internerView.setTextColor(Color.WHITE);
        // The baseline is taken now, so the first sample, one second later, covers only that
        // second; after that, one sample is taken every two seconds.
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        mNetSpeedTimer = new Timer();
        // The TimerTask runs on the timer's own thread, so showNetSpeed hands its text to
        // mNetworkHandler instead of touching the view directly.
        mNetSpeedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        }, 1000, 2000);//每两秒执行一次
    }

    /**
     * 网络信息
     */
    public Handler mNetworkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main thread, where the label may be changed. Code 0 carries the
            // formatted speed in msg.obj.
            switch (msg.what) {
                case 0: // 网速
                    internerView.setText("网速 : " + msg.obj);
                    break;
                case 1: // 显示网速
                    internerView.setVisibility(View.VISIBLE);
                    internerView.bringToFront();
                    break;
                case 2: // 隐藏网速
                    internerView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // KB gained times 1000, divided by elapsed milliseconds, gives KB/s. For example, 600 KB
        // over 2000 ms gives 300 KB/s.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换


        // The baseline moves forward, so each reading covers only the interval since the previous
        // one.
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;

        Message msg = mNetworkHandler.obtainMessage();
        msg.what = 0;
        // Below 1024 KB/s, the integer is shown as KB/s. Otherwise it is shown in MB with one
        // decimal place: 2560 KB/s becomes 2560 / 1024.0 = 2.5, shown as "2.5 MB/s".
        if (speed < 1024) {
            msg.obj = String.valueOf(speed) + " KB/s";
        } else {
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String speedMB = fnum.format(speed / 1024.0f);
            msg.obj = speedMB + " MB/s";
        }

        mNetworkHandler.sendMessage(msg);
    }


}
