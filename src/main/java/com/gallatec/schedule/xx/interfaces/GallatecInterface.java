/*
 * Serves as the main JavaScript bridge for MainActivity's WebView. It covers exit handling, toasts
 * and marquee messages, user data kept both on external storage and in preferences, a process-wide
 * key-value store, HTTP requests, upgrade prompts and system property reads. Bridge methods run on
 * a WebView background thread, so UI work goes through MainActivity's handlers, dialogs or popups
 * created against mContext. State is shared through static fields in Consts: the activity list,
 * the user data bean and the JavaScript map.
 */
package com.gallatec.schedule.xx.interfaces;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.gallatec.schedule.xx.MainActivity;
import com.gallatec.schedule.xx.R;
import com.gallatec.schedule.xx.entity.UpgradeBean;
import com.gallatec.schedule.xx.entity.UserDataBean;
import com.gallatec.schedule.xx.util.BackUrl;
import com.gallatec.schedule.xx.util.Consts;
import com.gallatec.schedule.xx.util.EduFoundUtil;
import com.gallatec.schedule.xx.util.FileUtil;
import com.gallatec.schedule.xx.util.HttpUtil;
import com.gallatec.schedule.xx.util.SPutil;
import com.gallatec.schedule.xx.util.UpdateUtil;
import com.gallatec.schedule.xx.view.CustomToast;
import com.gallatec.schedule.xx.view.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 直校版App js Interface
 */
public class GallatecInterface {

    /**
     * Message.what that marqueeText sets on its message to MainActivity.mMainHandler.
     */
    public static final int SET_MARQUEE = 4083;
    public static final int LOGIN_POST = 4084;

    /**
     * Shared by setUserInfo and upgrade for JSON mapping.
     */
    Gson mGson = new Gson();


    private MainActivity mContext;
    /**
     * Holds the exit popup between closeApp and the continue button's click, which dismisses and
     * clears it.
     */
    private PopupWindow mPopupWindow;

    public GallatecInterface(MainActivity c) {
        mContext = c;
    }

    /**
     * 显示一个Toast
     */
    @JavascriptInterface
    public void toast(String str) {
        CustomToast.showToast(mContext, str, 3000);
    }

    @JavascriptInterface
    public void closeApp() {

        // Inflated with a null root, so the layout's root parameters are ignored; the PopupWindow
        // below sets the full-screen size.
        View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.schedule_exit_dialog_layout, null);
        dialog_view.setFocusable(true);
        dialog_view.setFocusableInTouchMode(true);
        final ImageView leave = (ImageView) dialog_view.findViewById(R.id.schedule_exit_leave);
        final ImageView goon = (ImageView) dialog_view.findViewById(R.id.schedule_exit_goon);
        final ImageView leave_focus = (ImageView) dialog_view.findViewById(R.id.schedule_exit_leave_focus);
        final ImageView goon_focus = (ImageView) dialog_view.findViewById((R.id.schedule_exit_goon_focus));
        // Making both images focusable lets remote or D-pad focus move between them; each focus
        // listener toggles a separate highlight image rather than changing the button itself.
        leave.setFocusable(true);
        goon.setFocusable(true);
        leave.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    leave_focus.setVisibility(View.VISIBLE);
                } else {
                    leave_focus.setVisibility(View.INVISIBLE);
                }
            }
        });
        goon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    goon_focus.setVisibility(View.VISIBLE);
                } else {
                    goon_focus.setVisibility(View.INVISIBLE);
                }
            }
        });
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.e("leave on click");
                // Finishes every activity registered in Consts.mActivity, then kills this process,
                // the same path as closeApp(0).
                for (int i = 0; i < Consts.mActivity.size(); i++) {
                    Consts.mActivity.get(i).finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.e("goon on click");
                // Clearing the field after dismiss means the next closeApp call builds a fresh
                // popup.
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        });
        mPopupWindow = new PopupWindow(dialog_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background, together with setFocusable(true), lets the popup receive key
        // events and be dismissed by back or by an outside touch on older Android versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        // Focus starts on the continue button, so pressing OK without moving keeps the app open.
        goon.requestFocus();
        // mWebView supplies only the window token; the popup is centred with no offset.
        mPopupWindow.showAtLocation(mContext.mWebView, Gravity.CENTER, 0, 0);
    }

    /**
     * 关闭
     *
     * @param type 0: 直接关闭所有页面并结束进程
     *             1: 弹出退出确认框
     */
    @JavascriptInterface
    public void closeApp(int type) {
        // 0 exits immediately, 1 shows the confirmation popup, and any other value is ignored.
        switch (type) {
            case 0:
                for (int i = 0; i < Consts.mActivity.size(); i++) {
                    Consts.mActivity.get(i).finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 1:
                Logger.e("closeApp(1)");
                closeApp();
                break;
            default:
                break;
        }
    }

    /**
     * 通知客户端在顶部显示推送消息
     * @param pushMsg 推送消息内容
     */
    @JavascriptInterface
    public void marqueeText(String pushMsg) {
        // The text goes through mMainHandler because this method runs off the UI thread;
        // MainActivity's handler performs the display.
        Message msg = new Message();
        msg.obj = pushMsg;
        msg.what = SET_MARQUEE;
        mContext.mMainHandler.sendMessage(msg);
    }

    @JavascriptInterface
    /**
     * 注入用户的信息
     */
    public void setUserInfo(String userString) {
        try {
            // The preference store and the external-storage copy are cleared first, so data from
            // an earlier user is not left behind if a later step fails.
            SPutil.clearRecourds(mContext, Consts.sp_name);
            if (FileUtil.recoverFromSD(Consts.SD_DATA_NAME) != null) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/edufound_data/"+Consts.SD_DATA_NAME);
                file.delete();
            }

            // Only the userInfo part of the shared Consts.mUserData is replaced; its other fields
            // are kept.
            Consts.mUserData.userInfo = mGson.fromJson(userString, UserDataBean.UserInfo.class);

            if(!EduFoundUtil.isEmpty(FileUtil.GetGallatecData())){
                String oldData = FileUtil.GetGallatecData();
                // For a stored value such as "?a=abc&b=42", the first character is dropped and the
                // string is split at the last '&': "a=abc" yields uid "abc" and "b=42" yields
                // stu_no "42". Only the text after the first '=' of each part is used.
                String uuidString = oldData.substring(1,oldData.lastIndexOf("&"));
                String stuNoString = oldData.substring(oldData.lastIndexOf('&')+1,oldData.length());
                String uuid = uuidString.split("=")[1];
                String stu_no = stuNoString.split("=")[1];
                Consts.mUserData.userInfo.setUid(uuid);//手动添加数据
                Consts.mUserData.userInfo.setStu_no(stu_no);
                Consts.mUserData.userInfo.setApp_code(Consts.APP_ID);
            }

            // Both copies are written: the external-storage file and the preference string that
            // getUserInfo reads first.
            FileUtil.saveToSD(Consts.SD_DATA_NAME, mGson.toJson(Consts.mUserData));
            SPutil.setPrefString(mContext, Consts.sp_userInfoKey, mGson.toJson(Consts.mUserData).toString());

            // GallatecData is read again here; when it is null, the edufounddata.txt file in the
            // same directory is deleted.
            String oldData = FileUtil.GetGallatecData();
            if(oldData == null){
                File file = new File(Environment.getExternalStorageDirectory().getPath()+"/edufound_data/edufounddata.txt");
                file.delete();
            }


        } catch (IOException e) {
            Toast.makeText(mContext, "写入文件失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 得到用户登陆信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        Logger.e("getUserInfo()....");
        // The preference copy wins; the external-storage file is the fallback, and null is
        // returned when neither exists.
        String data = SPutil.getPrefString(mContext, Consts.sp_userInfoKey, null);
        if(data == null){
            data = FileUtil.recoverFromSD(Consts.SD_DATA_NAME);
        }
        return data;
    }

    /**
     * 存储数据到全局map当中
     */
    @JavascriptInterface
    public void setStorage(String key, String value) {
        // Consts.js_map is process-wide, so values set by one page are visible to every later page
        // until clearStorage runs or the process ends.
        Consts.js_map.put(key, value);
    }

    /**
     * 取出全局map中的数据
     */
    @JavascriptInterface
    public String getStorage(String key) {
        String value = null;
        try {
            value = Consts.js_map.get(key);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * 清空所有存储的数据
     */
    @JavascriptInterface
    public void clearStorage() {
        Consts.js_map.clear();
    }


    @JavascriptInterface
    public String storageUrl(String baseUrl,String storageKey, String defaultUrl, String defaultKey) {
        // Delegates entirely to BackUrl.storageUrl with the four arguments unchanged.
        return BackUrl.storageUrl(baseUrl, storageKey, defaultUrl, defaultKey);
    }

    /**
     *
     * @param info json对象
     *             title:
     *             type
     *             download_url
     *             context
     */
    @JavascriptInterface
    public void upgrade(String info) {
        Logger.e("升级提示框:" + info);
        // UpgradeBean supplies title, context (the message), type and download_url; a type that is
        // not numeric makes Integer.valueOf throw NumberFormatException.
        final UpgradeBean entity = mGson.fromJson(info, UpgradeBean.class);



        AlertDialog.Builder bulider = new AlertDialog.Builder(mContext);
        bulider.setTitle(entity.title);
        bulider.setMessage(entity.context);
        // Only type 1 gets a cancel button; for any other type the dialog offers just the upgrade
        // button.
        if (Integer.valueOf(entity.type) == 1) {
            bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        bulider.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download runs on a new thread, off the dialog's UI thread; an IOException is
                // only printed.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        UpdateUtil uputil = new UpdateUtil(mContext);
                        try {
                            uputil.down_file(entity.download_url);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
        AlertDialog dialog = bulider.create();
        // Back and Escape are consumed, so these keys never close the dialog; without a cancel
        // button, only the upgrade button closes it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE){
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * 请求网络接口
     *
     * @param reqJson Json对象
     *            url 绝对路径
     *            method 请求方法  post / get
     *            data  请求参数
     * 出错时返回数据的格式
     *              {
     *              msg 错误信息
     *              state 返回码
     *              data 返回的内容
     *              }
     */
    @JavascriptInterface
    public String request(String reqJson) {
        String result = null;
        try {
            JSONObject object = new JSONObject(reqJson);
            // The method name is compared case-insensitively, so "POST" and "Post" both take this
            // branch.
            if (object.getString("method").toLowerCase().equals("post")) {
                String params = null;
                params = object.getString("data");
                String[] array = params.split("&");
                List<NameValuePair> data = new ArrayList<>();
                for (int i = 0; i < array.length; i++) {
                    // Each pair is split at its last '=': "a=1&b=x=y" gives (a, 1) and (b=x, y). A
                    // pair with no '=' makes substring throw, and the catch below returns the
                    // error string.
                    data.add(new BasicNameValuePair(array[i].substring(0, array[i].lastIndexOf("=")), array[i].substring(array[i].lastIndexOf("=") + 1, array[i].length())));
                }
                result = HttpUtil.post(object.getString("url"), data);
            } else if (object.getString("method").toLowerCase().equals("get")) {
                String u = object.getString("url");
                String data = object.getString("data");
                // For GET, the data string is passed to HttpUtil.get as-is, without splitting.
                result = HttpUtil.get(u,data);
            } else {
                // Any method other than post or get returns this state-500 string instead of
                // making a request.
                result = "{'state': '500','msg': '调用接口异常','data': []}";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is placed inside the msg field of the returned error string.
            result = "{'state': '500','msg': '" + e.getMessage() + "','data': []}";

        }
        return result;
    }

    /**
     * 获取系统属性信息
     */
    @JavascriptInterface
    public String getProperty(String proId, String defaultValue) {
        String result = defaultValue;
        try {
            // android.os.SystemProperties is reached through reflection; on any failure the method
            // returns defaultValue, and invoke works with c as the receiver because get is static.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            result = (String) (get.invoke(c, proId, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return result;
    }

    @JavascriptInterface
    public String getObrilorUserInfo() {
        // Returns an empty string rather than null when Consts.mObrilorUser is empty.
        if(EduFoundUtil.isEmpty(Consts.mObrilorUser)){
            return "";
        }
        return Consts.mObrilorUser;
    }

    @JavascriptInterface
    public void changeObrilorUser(String app_order_code,String order_type,String pay_money,String cp_commodity_name,String cp_commodity_id,String cp_commodity_count,String cp_server_id,String cp_server_name){
        // All eight strings are forwarded to mMainMethod unchanged.
        mContext.mMainMethod.changeObrilor(app_order_code,order_type,pay_money,cp_commodity_name,cp_commodity_id,cp_commodity_count,cp_server_id,cp_server_name);
    }

}
