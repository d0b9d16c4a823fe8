/*
 * Manages the linked microblog account of the TV user: binding by username and password,
 * unbinding, and syncing the locally stored credentials from the account server. The credentials
 * live in TVUserData under the "Weibo" group as six keys, which the private setters write
 * together. bindWeibo and unbindWeibo do their network work on a new thread and report through
 * OnAuthenListener on that thread, with the string constants as failure messages. checkBind runs
 * on the caller's thread, only logs, and relies on parseXML to turn the server reply into a
 * WeiboAccountInfo.
 */
package com.lenovo.tvcustom.weibo;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.lenovo.leos.weibo.WeiboAuthenServiceL;
import com.lenovo.tvcustom.data.TVUserData;
import com.lenovo.tvcustom.utils.CommUtils;
import com.sven.auth.AccessToken;
import com.sven.auth.AppkeyEncoder;
import com.sven.auth.Weibo;
import com.sven.auth.WeiboException;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class WeiboService {

  /**
   * On success msg is the token for a bind or an empty string for an unbind; on failure it is one
   * of the error constants below.
   */
  public interface OnAuthenListener {
      void onFinished(boolean result, String msg);
  }

  public static final String WEIBOTAG = "WeiboService";
  public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
  public static final String USERNAME_PASSWORD_ERROR = "USERNAME_PASSWORD_ERROR";
  public static final String NETWORK_ERROR = "NETWORK_ERROR";
  /**
   * Read from Weibo when the class loads, and passed through AppkeyEncoder.decoder before every
   * server call in this class.
   */
  public static String CONSUMER_KEY = Weibo.CONSUMER_KEY;
  public static String CONSUMER_SECRET = Weibo.CONSUMER_SECRET;

   /**
     * 获取微博账号，分别是本地weibo token、token secret、三方名称、三方账号和三方账号screenname
     */
    public static String getWeiboUserName(Context context){
        // Each getter reads the same group and key that its private setter writes, so a key
        // renamed on one side must be renamed on the other.
        return TVUserData.getValue(context, "Weibo", "UserName");
    }
    
    public static String getWeiboLocalToken(Context context){
        return TVUserData.getValue(context, "Weibo", "AccessToken");
    }
    
    public static String getWeiboTokenSecret(Context context){
        return TVUserData.getValue(context, "Weibo", "TokenSecret");
    }
    
    public static String getWeiboThirdSiteName(Context context){
        return TVUserData.getValue(context, "Weibo", "ThirdSiteName");
    }

    public static String getWeiboUIDIn3rd(Context context){
        return TVUserData.getValue(context, "Weibo", "UIDIn3rd");
    }
    
    public static String getWeiboScreenName(Context context){
        return TVUserData.getValue(context, "Weibo", "ScreenName");
    }

    /**
     * 设置微博账号，分别是本地weibo token、token secret、三方名称、三方账号和三方账号screenname
     */
    private static void setWeiboUserName(Context context, String name){
        TVUserData.setValue(context, "Weibo", "UserName", name);
    }
    
    private static void setWeiboLocalToken(Context context, String token){
        TVUserData.setValue(context, "Weibo", "AccessToken", token);
    }

    private static void setWeiboThirdSiteName(Context context, String sitename){
        TVUserData.setValue(context, "Weibo", "ThirdSiteName", sitename);
    }

    private static void setWeiboTokenSecret(Context context, String tokenSecret){
        TVUserData.setValue(context, "Weibo", "TokenSecret", tokenSecret);
    }
    
    private static void setWeiboUIDIn3rd(Context context, String id){
        TVUserData.setValue(context, "Weibo", "UIDIn3rd", id);
    }

    private static void setWeiboScreenName(Context context, String name){
        TVUserData.setValue(context, "Weibo", "ScreenName", name);
    }

    /**
     * Stores a fresh login: the username as typed, token, secret and user id as returned, a null
     * screen name as an empty string, and a site name fixed here.
     */
    private static void saveSinaWeiboData(Context context, String username,
            AccessToken accessToken) {
        setWeiboUserName(context, username);
        setWeiboLocalToken(context, accessToken.getToken());
        setWeiboTokenSecret(context, accessToken.getTokenSecret());
        setWeiboUIDIn3rd(context, accessToken.getUserId());
        if (accessToken.getScreenName() == null) {
            setWeiboScreenName(context, "");
        } else {
            setWeiboScreenName(context, accessToken.getScreenName());
        }
        setWeiboThirdSiteName(context, "sina");
    }

    /**
     * The parsed server reply has no username field, so the stored username is blanked; every
     * other field is copied from the reply.
     */
    private static void saveServerWeiboData(Context context,
            WeiboAccountInfo weiboInfo) {
        setWeiboUserName(context, "");
        setWeiboLocalToken(context, weiboInfo.accesstoken);
        setWeiboTokenSecret(context, weiboInfo.tokensecret);
        setWeiboUIDIn3rd(context, weiboInfo.uidin3rd);
        setWeiboScreenName(context, weiboInfo.screenname);
        setWeiboThirdSiteName(context, weiboInfo.thirdsitename);
    }
    
    /**
     * Writes empty strings to all six keys rather than removing them.
     */
    public static void clearWeiboData(Context context) {
        setWeiboUserName(context, "");
        setWeiboLocalToken(context, "");
        setWeiboTokenSecret(context, "");
        setWeiboUIDIn3rd(context, "");
        setWeiboScreenName(context, "");
        setWeiboThirdSiteName(context, "");
    }
    
    /**
     * Returns at once; the outcome arrives through callback from the worker thread.
     */
    public static void bindWeibo(Context context, String username, String password, 
            OnAuthenListener callback) {
        
        final OnAuthenListener fcallback = callback;
        final String mUsername = username;
        final String mPassword = password;
        final Context mContext = context;
        
        Thread bindThread = new Thread() {
            @Override
            public void run() {
                try {
                    
                    // Checked first, so an offline device reports NETWORK_ERROR without trying the
                    // login.
                    if(!CommUtils.checkNetwork(mContext)) {
                        Log.i(WEIBOTAG, "bindWeibo(): Network is null or unavailable");
                        fcallback.onFinished(false, NETWORK_ERROR);
                        return;
                    }
                    
                    Weibo mWeibo = new Weibo();
                    String source = "client_auth";
                    // Exchanges username and password for a token; both a null result and an empty
                    // token are treated as bad credentials.
                    AccessToken accessToken = mWeibo.getXAuthAccessToken(mUsername, mPassword, source);
                    
                    if(accessToken == null) {
                        Log.i(WEIBOTAG, "bindWeibo(): AccessToken is null.");
                        fcallback.onFinished(false, USERNAME_PASSWORD_ERROR);
                    } else {
                        if(accessToken.getToken() != null && !accessToken.getToken().equals("")) {
                            
                            // The local save comes before the server call, and the success
                            // callback follows whatever the server call returns.
                            Log.i(WEIBOTAG, "bindWeibo(): Get AccessToken successfull from Sina");
                            
                            //保存微博交互后产生的参数到本地
                            saveSinaWeiboData(mContext, mUsername, accessToken);
                            
                            //保存微博参数到服务器
                            WeiboAuthenServiceL.setWeiboTokenToServer(mContext, 
                                    accessToken.getToken(), accessToken.getTokenSecret(), 
                                    accessToken.getUserId(), "sina", 
                                    AppkeyEncoder.decoder(CONSUMER_KEY));
                            
                            fcallback.onFinished(true, accessToken.getToken());
                            
                        } else {
                            Log.i(WEIBOTAG, "bindWeibo(): The token in AccessToken is null.");
                            fcallback.onFinished(false, USERNAME_PASSWORD_ERROR);
                        }
                    }
                } catch (WeiboException e) {
                    Log.i(WEIBOTAG, "" + e.getStatusCode());
                    Log.i(WEIBOTAG, e.toString());
                    // 401 and 403 count as rejected credentials, -1 as no connection, any other
                    // 4xx also as a credential error, and everything else as unknown. Example: 404
                    // gives USERNAME_PASSWORD_ERROR, while 500 gives UNKNOWN_ERROR.
                    if (e.getStatusCode() == 401 || e.getStatusCode() == 403) {
                        fcallback.onFinished(false, USERNAME_PASSWORD_ERROR);
                    } else if (e.getStatusCode() == -1){
                        fcallback.onFinished(false, NETWORK_ERROR);
                    } else if (e.getStatusCode() >= 400 && e.getStatusCode() <= 499){
                        fcallback.onFinished(false, USERNAME_PASSWORD_ERROR);
                    } else {
                        fcallback.onFinished(false, UNKNOWN_ERROR);
                    }
                }
            }
        };
        bindThread.start();
    }
    
    /**
     * Local data is cleared only after the server confirms the unbind; on false it is kept and
     * NETWORK_ERROR is reported.
     */
    public static void unbindWeibo(Context context, OnAuthenListener callback) {
        
        final Context mContext = context;
        final OnAuthenListener fcallback = callback;
        
        Thread unbindThread = new Thread() {

            @Override
            public void run() {
                boolean result = WeiboAuthenServiceL.unbindWeibo(mContext, 
                        AppkeyEncoder.decoder(CONSUMER_KEY));
                if(result) {
                    Log.i(WEIBOTAG, "unbindWeibo: success");
                    clearWeiboData(mContext);
                    fcallback.onFinished(true, "");
                } else {
                    Log.i(WEIBOTAG, "unbindWeibo: failed");
                    fcallback.onFinished(false, NETWORK_ERROR);
                }
            }
            
        };
        unbindThread.start();
    }
    
    /**
     * Blocks the calling thread for the server request and returns nothing; its only effect is on
     * the local store.
     */
    public static void checkBind(Context context){
        
        final Context mContext = context;
        String xmlData = WeiboAuthenServiceL.getWeiboTokenFromServer(mContext, 
                AppkeyEncoder.decoder(CONSUMER_KEY));
        
        // The string "-1" marks a failed fetch, and the local data is then left as it was.
        if(xmlData.equals("-1")) {
            Log.i(WEIBOTAG, "checkBind(): get weibo data error");
        } else {
            WeiboAccountInfo weiboInfo = new WeiboAccountInfo();
            weiboInfo = parseXML(xmlData);
            
            // A parse failure and an empty token both clear the local data, so the device matches
            // a server that holds no binding; otherwise the server's values overwrite the local
            // ones.
            if(weiboInfo == null) {
                Log.i(WEIBOTAG, "checkBind(): parse weibo data exception");
                clearWeiboData(mContext);
            } else if(weiboInfo.accesstoken.equals("")) {
                Log.i(WEIBOTAG, "checkBind(): lenovo server have no weibo data");
                clearWeiboData(mContext);
            } else {
                Log.i(WEIBOTAG, "checkBind(): get weibo data successful from lenovo server");
                saveServerWeiboData(mContext, weiboInfo);
            }
            
        }
        
    }
    
    /**
     * Scans every start tag and fills the matching field from the text of the five known tags. A
     * repeated tag overwrites the earlier value, unknown tags are ignored, and fields whose tags
     * never appear keep their WeiboAccountInfo defaults. Any exception makes the result null,
     * which checkBind treats as a parse failure.
     */
    public static WeiboAccountInfo parseXML(String xmlData) {

        WeiboAccountInfo weiboInfo = new WeiboAccountInfo();
        StringReader strReader = new StringReader(xmlData);
        XmlPullParser parser = Xml.newPullParser();
        
        try {
            parser.setInput(strReader);
            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if(tagName.equals("thirdsitename")) {
                        String siteName = parser.nextText();
                        // A null text is stored as an empty string, so callers never read null
                        // from a tag that was present.
                        if(siteName == null) {
                            siteName = "";
                        }
                        weiboInfo.thirdsitename = siteName;
                    } else if(tagName.equals("accesstoken")) {
                        String accessToken = parser.nextText();
                        if(accessToken == null) {
                            accessToken = "";
                        }
                        weiboInfo.accesstoken = accessToken;
                    } else if(tagName.equals("tokensecret")) {
                        String tokenSecret = parser.nextText();
                        if(tokenSecret == null) {
                            tokenSecret = "";
                        }
                        weiboInfo.tokensecret = tokenSecret;
                    } else if(tagName.equals("screenname")) {
                        String screenName = parser.nextText();
                        if(screenName == null) {
                            screenName = "";
                        }
                        weiboInfo.screenname = screenName;
                    } else if(tagName.equals("uidin3rd")) {
                        String UIDIn3rd = parser.nextText();
                        if(UIDIn3rd == null) {
                            UIDIn3rd = "";
                        }
                        weiboInfo.uidin3rd = UIDIn3rd;
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            weiboInfo = null;
            Log.i(WEIBOTAG, e.toString());
        }

        return weiboInfo;
    }
	
}
