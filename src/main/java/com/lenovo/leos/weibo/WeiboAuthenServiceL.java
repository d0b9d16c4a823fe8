/*
 * Calls three endpoints under thirdparty/1.2/user3rd on the "uss" server: unbind a third-party
 * account, read back its stored access token, and store a new one. Each method builds a form body
 * from the ticket returned by PsUserServerToolkitL.getTgtData, a third-party name, the appkey, and
 * the device's source and language. It then posts the body through the shared mRequest using the
 * same transport rule as the other methods. Errors are logged and never thrown; callers see them
 * only as false or "-1", and setWeiboTokenToServer reports nothing back.
 */
package com.lenovo.leos.weibo;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.push.PsDeviceInfo;
import com.lenovo.leos.push.PsPushHttpRequest;
import com.lenovo.leos.push.PsPushHttpReturn;
import com.lenovo.leos.push.PsServerInfo;
import com.lenovo.leos.push.PsUserServerToolkitL;

public class WeiboAuthenServiceL {
    /**
     * Matches the name=value&name=value bodies that every method here builds.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
    /**
     * WEIBOINFO tags success log lines; WEIBOERROR tags the status code and body of any non-200
     * reply.
     */
    public static final String WEIBOINFO = "WeiboInfo";
    public static final String WEIBOERROR = "WeiboError";
    
    /**
     * One request object, created when the class loads, carries every call made by the methods
     * below.
     */
    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
    
    public interface OnAuthenListener {
        public void onFinished(boolean success, String message);
    }
    
    /**
     * Returns true only when the final reply code is 200; any other code or any exception gives
     * false.
     */
    public static boolean unbindWeibo(Context context, String appkey) {
        boolean result = false;
        Context myContext = context;
        
        String serverUrl = PsServerInfo.queryServerUrl(myContext, "uss");
        String url = serverUrl + "thirdparty/1.2/user3rd/unbind";
        String language = PsDeviceInfo.getLanguage(myContext);
        String source = PsDeviceInfo.getSource(myContext);
        String thirdname = "sina";
        String lpsutgt = PsUserServerToolkitL.getTgtData(context);
        // Values are appended as given, e.g. "lpsutgt=T&thirdname=sina&appkey=K&source=S&lang=L".
        String data = new StringBuilder()
        .append("lpsutgt=").append(lpsutgt)
        .append("&thirdname=").append(thirdname)
        .append("&appkey=").append(appkey)
        .append("&source=").append(source)
        .append("&lang=").append(language)
        .toString();
        PsPushHttpReturn ret;
        try {
            // HTTPS is tried first: code -1 gets exactly one more HTTPS attempt, whose result is
            // final; code -2 resends the same URL and body through executeHttpPost.
            if (url.startsWith("https://")) {
                ret = mRequest.executeHttpsPost(myContext, url, data, CONTENTTYPE);
                if (ret.code == -1) {
                    ret = mRequest.executeHttpsPost(myContext, url, data, CONTENTTYPE);
                } else if (ret.code == -2){
                    ret = mRequest.executeHttpPost(context, url, data, CONTENTTYPE);
                }
            } else {
                ret = mRequest.executeHttpPost(myContext, url, data, CONTENTTYPE);
            }
            if(ret.code == 200) {
                Log.i(WEIBOINFO, "unbindWeibo(): success");
                result = true;
            } else {
                Log.i(WEIBOERROR, "unbindWeibo(): response error status code: " + ret.code);
                Log.i(WEIBOERROR, "unbindWeibo(): response error body: " + ret.body);
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        
        return result;
    }
    
    /**
     * Returns the raw reply body on 200 and the sentinel "-1" otherwise, so callers must test for
     * "-1" rather than null.
     */
    public static String getWeiboTokenFromServer(Context context, String appkey) {
        String accesstoken = "-1";
        
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = serverUrl + "thirdparty/1.2/user3rd/gettoken";
        String thirdname = "sina";
        String lpsutgt = PsUserServerToolkitL.getTgtData(context);
        String language = PsDeviceInfo.getLanguage(context);
        String source = PsDeviceInfo.getSource(context);
        String data = new StringBuilder()
        .append("lpsutgt=").append(lpsutgt)
        .append("&thirdname=").append(thirdname)
        .append("&appkey=").append(appkey)
        .append("&source=").append(source)
        .append("&lang=").append(language)
        .toString();
        PsPushHttpReturn ret;
        try {
            if (url.startsWith("https://")) {
                ret = mRequest.executeHttpsPost(context, url, data, CONTENTTYPE);
                if (ret.code == -1) {
                    ret = mRequest.executeHttpsPost(context, url, data, CONTENTTYPE);
                } else if (ret.code == -2){
                    ret = mRequest.executeHttpPost(context, url, data, CONTENTTYPE);
                }
            } else {
                ret = mRequest.executeHttpPost(context, url, data, CONTENTTYPE);
            }
            // Only 200 counts as success; the whole body becomes the token without any parsing.
            if(ret.code == 200) {
                Log.i(WEIBOINFO, "getWeiboTokenFromServer(): success");
                accesstoken = ret.body;
            } else {
                Log.i(WEIBOERROR, "getWeiboTokenFromServer(): response error status code: " + ret.code);
                Log.i(WEIBOERROR, "getWeiboTokenFromServer(): response error body: " + ret.body);
                accesstoken = "-1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            accesstoken = "-1";
        }
        
        return accesstoken;
    }
    
    /**
     * Unlike the other two methods, thirdname comes from the thirdsitename argument rather than
     * the fixed "sina".
     */
    public static void setWeiboTokenToServer(Context context, String accesstoken, String tokensecret, 
            String uidin3rd, String thirdsitename, String appkey) {
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = serverUrl + "thirdparty/1.2/user3rd/settoken";
        String lpsutgt = PsUserServerToolkitL.getTgtData(context);
        String language = PsDeviceInfo.getLanguage(context);
        String source = PsDeviceInfo.getSource(context);
        String data = new StringBuilder()
        .append("lpsutgt=").append(lpsutgt)
        .append("&accesstoken=").append(accesstoken)
        .append("&tokensecret=").append(tokensecret)
        .append("&uidin3rd=").append(uidin3rd)
        .append("&thirdname=").append(thirdsitename)
        .append("&appkey=").append(appkey)
        .append("&source=").append(source)
        .append("&lang=").append(language)
        .toString();
        PsPushHttpReturn ret;
        try {
            if (url.startsWith("https://")) {
                ret = mRequest.executeHttpsPost(context, url, data, CONTENTTYPE);
                if (ret.code == -1) {
                    ret = mRequest.executeHttpsPost(context, url, data, CONTENTTYPE);
                } else if (ret.code == -2){
                    ret = mRequest.executeHttpPost(context, url, data, CONTENTTYPE);
                }
            } else {
                ret = mRequest.executeHttpPost(context, url, data, CONTENTTYPE);
            }
            // The outcome is only logged; the caller cannot tell whether the token was stored.
            if(ret.code == 200) {
                Log.i(WEIBOINFO, "setWeiboTokenToServer(): success");
            } else {
                Log.i(WEIBOERROR, "setWeiboTokenToServer(): response error status code: " + ret.code);
                Log.i(WEIBOERROR, "setWeiboTokenToServer(): response error body: " + ret.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
