/*
 * Holds app-wide settings and runtime state as public static fields that other classes read and
 * write directly. sp_name is the one preferences file SPutil reads and writes, the FTP fields
 * supply FtpUtil's connection and login, isDebug is flipped by debugKey, and js_map is the string
 * store BackUrl writes into and reads from.
 */
package com.gallatec.schedule.xx.util;

import android.app.Activity;

import com.gallatec.schedule.xx.entity.UserDataBean;
import com.gallatec.schedule.xx.entity.VideoPlayBean;
import com.obrilor.sdk.api.FunSdkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与运行时共享数据
 */
public class Consts {
    /** 所有已创建的页面，退出时逐个关闭 */
    public static List<Activity> mActivity = new ArrayList<Activity>();
    public static UserDataBean mUserData;
    /** SPutil 的配置文件名，以及其中保存用户信息的键 */
    public static String sp_name = "gallatec_schedule";
    public static String sp_userInfoKey = "userInfo";
    /** SD 卡 edufound_data 目录下保存用户信息的文件 */
    public static String SD_DATA_NAME = "userdata.txt";
    public static String APP_ID = "YOUR_APP_ID";
    /** 首页地址，启动参数直接拼在后面 */
    public static String index_url = "https://www.schedule.example/index?";
    /**
     * Starts false and changes only when debugKey sees its key sequence.
     */
    public static boolean isDebug = false;
    /** 网络是否可用，由 NetworkChangeReceiver 更新 */
    public static boolean mNetWorkIsOK = true;
    /** js 页面存取的全局数据 */
    public static Map<String, String> js_map = new HashMap<String, String>();
    /**
     * These three start null and stay null until some other class assigns them.
     */
    public static String mObrilorUser;
    public static FunSdkHelper mSDKHelper;
    public static VideoPlayBean mVideoEntity;
    /** 创维支付下单接口 */
    public static String skyworth_order_url = "https://www.schedule.example/pay/skyworth/order";
    /** 错误日志上传的 FTP 服务器 */
    public static String FTP_HOST = "YOUR_FTP_HOST";
    /**
     * Standard FTP control port, passed to FTPClient.connect together with FTP_HOST.
     */
    public static int FTP_PORT = 21;
    public static String FTP_USER = "YOUR_FTP_USER";
    public static String FTP_PASSWORD = "YOUR_FTP_PASSWORD";
}
