/*
 * Sends one request built from JSON parameters through Apache HttpClient, either as a GET query or
 * as a form POST, and keeps the parsed JSON reply for typed lookups. Callers fill parameters with
 * setParam, may call setHost and setUA, then call doGet or doPost. Afterwards the get*Response
 * methods read mResponse, and getIntResponse also reports failure through mException. Both request
 * methods rewrite mUrl in place. On any failure they swap the current host inside mUrl for the
 * next entry of the IP list and call themselves again until that list runs out. An https URL gets
 * a thread-safe client with its own TLS socket factory, and an http URL gets a plain client.
 */
package com.quadatec.accountauthsdk.transport;

import android.text.TextUtils;
import android.util.Log;

import com.android.letvmanager.LetvManager;
import com.quadatec.accountauthsdk.LetvAccountAuthSDK;

import java.io.IOException;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTransport {
    /**
     * The tag carries the SDK version, so log lines show which SDK build produced them.
     */
    private static final String TAG = "AuthSDKHttpTransport" + LetvAccountAuthSDK.VERSION;
    /** 传送数据 */
    private JSONObject mParam;
    /** 返回数据 */
    private JSONObject mResponse;
    /**
     * Built once in the constructor according to the URL scheme. setUA and the proxy constructor
     * change its params afterwards, so they affect every later request.
     */
    private HttpClient mClient;
    /**
     * Sent as an explicit Host header on every request. It stays null until setHost is called.
     */
    private String mHost;
    /** endpoint url */
    private String mUrl;
    /**
     * The substring of mUrl that the next retry replaces with an IP-list entry. It must occur
     * literally in mUrl, otherwise String.replace leaves mUrl unchanged and the retry goes to the
     * same address.
     */
    private String mLastUrl;
    /** user agent标识 */
    private String mUA;
    /** 是否是服务器返回的异常, json解析 */
    private boolean mException;

    /**
     * Fallback addresses, used front to back by the retry methods. This is the caller's own list
     * object, so each remove(0) also shrinks the list the caller holds.
     */
    private List<String> mIpList;

    /**
     * 10 000 ms, used both as the connect timeout and as the socket read timeout.
     */
    private static final int HTTP_PARAM_TIMEOUT = 1000 * 10;// 请求时间延时
    /**
     * Codes -197 to -199 are returned by getIntResponse in place of a value from the reply.
     */
    private static final int INT_ERR_UNKNOWN = -197;// 未知异常
    private static final int INT_ERR_JSON = -198;// json解析异常
    private static final int INT_ERR_INVALID = -199; // 无效response

    /**
     * A null, empty or non-http(s) url throws IllegalArgumentException. The scheme decides which
     * client is built. A null list simply means no retries are made.
     */
    public HttpTransport(String url, List<String> list, String lastUrl) {
        mParam = new JSONObject();
        mResponse = null;
        mException = false;
        mIpList=new ArrayList<String>();
        if (TextUtils.isEmpty(url) || (!url.startsWith("https://") && !url.startsWith("http://"))) {
            throw new IllegalArgumentException();
        }
        mUrl = url;
        mIpList=list;
        mLastUrl=lastUrl;
        if (mUrl.startsWith("http://")) {
            mClient = buildHttpClient();
        } else {
            mClient = buildSecureHttpClient();
        }
    }

    /**
     * http transport构造函数, 请求经由代理主机发送
     *
     * @param host         代理主机名
     * @param port         代理主机端口号
     * @param arrStr		IP链表
     * @param lastUrl		使用的上一次的地址
     *
     */
    public HttpTransport(String url, String host, int port,List<String> arrStr,String lastUrl) {
        mParam = new JSONObject();
        mResponse = null;
        mException = false;
        mIpList=new ArrayList<String>();
        if (TextUtils.isEmpty(url) || (!url.startsWith("https://") && !url.startsWith("http://"))) {
            throw new IllegalArgumentException();
        }
        mUrl = url;
        mIpList=arrStr;
        mLastUrl=lastUrl;
        if (mUrl.startsWith("http://")) {
            mClient = buildHttpClient();
        } else {
            mClient = buildSecureHttpClient();
        }
        // The proxy is set on the params of the client that is already built, so every request,
        // retries included, goes through host:port.
        HttpHost proxy = new HttpHost(host, port);
        mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                proxy);
    }

    /**
     * Plain client with the default single-connection manager, HTTP/1.1, UTF-8 content charset, no
     * Expect: 100-continue handshake, and the 10 s timeouts.
     */
    private HttpClient buildHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, HTTP_PARAM_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HTTP_PARAM_TIMEOUT);
        // mUA is still null at construction time; setUA sets the user agent on the client later.
        HttpProtocolParams.setUserAgent(params, mUA);
        return new DefaultHttpClient(params);
    }

    /**
     * Registers https on port 443 with SSLSocketFactoryEx, which uses browser-compatible hostname
     * checks, and uses a thread-safe connection manager. The keystore given to the factory is
     * empty after load(null, null), so trust decisions come from the factory's own SSLContext. If
     * any step throws, the client from buildHttpClient is returned instead.
     */
    private HttpClient buildSecureHttpClient() {
        HttpClient client;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpProtocolParams.setUseExpectContinue(params, false);
            HttpConnectionParams.setConnectionTimeout(params, HTTP_PARAM_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, HTTP_PARAM_TIMEOUT);
            HttpProtocolParams.setUserAgent(params, mUA);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client = buildHttpClient();
        }
        return client;
    }

    /**
     * For each char outside the Basic Latin and the Halfwidth and Fullwidth Forms blocks, appends
     * a backslash, the letter u and the char's hex code in lower case. All other chars are
     * dropped, not copied. For example, the input a followed by U+4E2D yields the six characters
     * backslash, u, 4, e, 2, d. Every char also writes a debug log line.
     */
    public static String printHex(String str){

        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();

        for(int i = 0;i<str.length();i++) {
            String result = null;
            boolean is = false;

            Character.UnicodeBlock ub = Character.UnicodeBlock.of(chars[i]);
            if(ub == Character.UnicodeBlock.BASIC_LATIN){
                Log.d(TAG, "en");
                is = false;
            }else if(ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS){
                Log.d(TAG, "not char");
                is = false;
            }else {
                Log.d(TAG, "chinese");
                is = true;
            }

            if(is) {
                int chint = (int) chars[i];
                short dd = (short) chars[i];
                String str1 = Integer.toHexString(dd);
                result = "\\u"+str1;
                hex.append(result.toLowerCase());
                Log.d(TAG, "chinese"+chint+"::hex"+str1+"uni"+result );
            }

        }
        return hex.toString();
    }


    /**
     * Each call uses up one fallback entry, so the recursion stops after at most mIpList.size()
     * extra attempts. With a null or empty list it does nothing, and the outcome of the failed
     * attempt stands.
     */
    private void reTryRequestGet(){

        Log.d(TAG, "===the get mIpList : "+mIpList);
        if(mIpList != null && !mIpList.isEmpty()) {
            // Recording the new host as mLastUrl lets the following retry find and replace it in
            // turn. mUrl already holds the query from the failed attempt, and doGet's contains
            // checks keep that query from being appended twice.
            mUrl = mUrl.replace(mLastUrl, mIpList.get(0));
            mLastUrl=mIpList.get(0);
            mIpList.remove(0);
            doGet();
        }
    }

    /**
     * Same host rotation as reTryRequestGet, ending in another doPost.
     */
    private void reTryRequestPost(){
        Log.d(TAG, "===the post mIpList : "+mIpList);
        if(mIpList !=null && !mIpList.isEmpty()) {
            mUrl = mUrl.replace(mLastUrl, mIpList.get(0));
            mLastUrl=mIpList.get(0);
            mIpList.remove(0);
            doPost();
        }
    }


    /**
     * Builds the query from mParam, appends it and the platform's general parameter to mUrl,
     * stores the result back in mUrl, and parses the body as JSON into mResponse. Because mUrl
     * keeps the query, a retry or a second call adds nothing that is already present.
     */
    public void doGet() {
        try {
            Log.i(TAG, "do get, visit url:" + mUrl);
            StringBuilder urlParam = new StringBuilder("");
            Iterator<String> i = mParam.keys();
            while (i.hasNext()) {
                String key = i.next();
                // generate param of url
                if (urlParam.length() > 0) {
                    urlParam.append("&");
                }
                // Values are URL-encoded as UTF-8, and keys are appended as they are, in the
                // JSONObject's key order.
                urlParam.append(key).append("=").append(URLEncoder.encode(mParam.getString(key), "UTF-8"));
            }
            String getUrl;

            // For example, a base ending in /userbasic with param uid=7 becomes /userbasic?uid=7.
            // A retry finds ?uid=7 already present and leaves it alone.
            if (mUrl.charAt(mUrl.length() - 1) != '?')
                mUrl += "?";
            if (!mUrl.contains(urlParam))
                mUrl += urlParam;

            String generalParam = LetvManager.getGeneralParam();
            if (!TextUtils.isEmpty(generalParam) && !mUrl.contains(generalParam)) {
                getUrl = mUrl + "&" + generalParam;
            } else {
                getUrl = mUrl;
            }
            // With no params and no general parameter the URL would end in a bare ?, which is
            // trimmed here.
            if (getUrl.endsWith("?")) {
                getUrl = getUrl.substring(0, getUrl.length() - 1);
            }
            mUrl = getUrl;
            HttpGet httpget = new HttpGet(mUrl);

            // Sends mHost as the Host header whatever address mUrl holds after a retry.
            httpget.setHeader("Host", mHost);

            Log.i(TAG, "url:" + mUrl);

            HttpEntity entity = mClient.execute(httpget).getEntity();
            String entityStr = EntityUtils.toString(entity);
            Log.i(TAG, "response entity string:" + entityStr);
            // A body that is not JSON throws JSONException here. A null entity makes EntityUtils
            // throw, which lands in the generic catch.
            mResponse = new JSONObject(entityStr);
            mException = false;
        } catch (JSONException ex) {
            // A reply that is not JSON marks the exception flag; a retry that gets JSON clears it.
            ex.printStackTrace();
            mException = true;
            reTryRequestGet();
        } catch (Exception ex) {
            ex.printStackTrace();
            reTryRequestGet();
        }
    }

    /**
     * Only the general parameter goes into the URL query, and mParam goes into the request body as
     * a GBK-encoded form. The contains check keeps a retry from appending the general parameter
     * twice.
     */
    public void doPost() {

        try {
            String strUrl;
            String generalParam = LetvManager.getGeneralParam();

            if (!TextUtils.isEmpty(generalParam) && !mUrl.contains(generalParam)) {
                // For example, a URL ending in /refreshtoken with general parameter g=1 becomes
                // /refreshtoken?g=1.
                if (mUrl.charAt(mUrl.length() - 1) != '?')
                    mUrl += "?";
                mUrl += generalParam;
                strUrl = mUrl;
            } else {
                strUrl = mUrl;
            }

            Log.i(TAG, "do post, visit url:" + strUrl);

            HttpPost post = new HttpPost(strUrl);
            post.setHeader("Host", mHost);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            Iterator<String> i = mParam.keys();
            while (i.hasNext()) {
                String key = i.next();
                // getString turns each value into its string form before it is form-encoded.
                params.add(new BasicNameValuePair(key, mParam.getString(key)));
            }

            post.setEntity(new UrlEncodedFormEntity(params, "GBK"));
            HttpEntity entity = mClient.execute(post).getEntity();
            String entityStr = EntityUtils.toString(entity);
            Log.i(TAG, "response entity string:" + entityStr);
            mResponse = new JSONObject(entityStr);
            mException = false;
        } catch (JSONException ex) {
            ex.printStackTrace();
            mException = true;
            reTryRequestPost();
        } catch (Exception ex) {
            ex.printStackTrace();
            reTryRequestPost();
        }
    }

    /**
     * Returns null if nothing was parsed, or if the key is missing or not boolean-like. The
     * JSONException is only printed.
     */
    public Boolean getBooleanResponse(String key) {
        Boolean result = null;
        try {
            if (mResponse != null) {
                result = mResponse.getBoolean(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the other getters, reports failure as a code. It gives -198 when the last attempt got
     * a non-JSON body; this is checked first, so it wins even over an older parsed reply. It gives
     * -199 when nothing was parsed, -197 when the key is absent or not numeric, and otherwise the
     * value.
     */
    public int getIntResponse(String key) {
        int result = 0;
        try {
            if (mException) {
                Log.d(TAG, "json Exception");
                result = INT_ERR_JSON;
            } else if (mResponse == null) {
                Log.d(TAG, "response is null");
                result = INT_ERR_INVALID;
            } else {
                Log.d(TAG, "response is not null");
                result = mResponse.getInt(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.d(TAG, "unknown Exception.");
            result = INT_ERR_UNKNOWN;
        }
        return result;
    }

    /**
     * Returns null if there is no reply or the value is not an object.
     */
    public JSONObject getJSONObjResponse(String key) {
        JSONObject joResponse = null;
        try {
            if (mResponse != null) {
                joResponse = mResponse.getJSONObject(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return joResponse;
    }

    public String getParamStr() {
        return mParam != null ? mParam.toString() : "";
    }

    /**
     * Untyped lookup that returns null when there is no reply or the key is missing.
     */
    public Object getResponse(String key) {
        Object obj = null;
        try {
            if (mResponse != null) {
                obj = mResponse.get(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    public String getResponseStr() {
        return mResponse != null ? mResponse.toString() : "";
    }

    /**
     * Builds key=value& pairs sorted by key in String order, with raw values that are not encoded
     * and a trailing &. For example, params b=2 and a=1 give a=1&b=2&. It gives an empty string
     * when there are no params or on a JSONException.
     */
    public String getSortParamStr() {
        String sortString="";
        JSONArray jsonArray;
        List<String> list=new ArrayList<String>();
        try {
            jsonArray = mParam.names();
            // names() is null when no param has been set
            if (jsonArray == null) {
                return sortString;
            }
            for(int i=0; i<jsonArray.length();i++){
                list.add(jsonArray.getString(i));
            }
            Collections.sort(list);
            for(int i=0; i<list.size();i++){
                sortString+=list.get(i)+"="+mParam.get(list.get(i))+"&";
            }
        }catch (JSONException ex){
            ex.printStackTrace();
            sortString = "";
        }
        return sortString;
    }


    /**
     * Returns null if there is no reply, if the key is absent or not an array, or if any element
     * fails to convert. Because items is only assigned to arr at the end, it never returns a
     * partly filled array.
     */
    public String[] getStrArrayResponse(String key) {
        String[] arr = null;
        try {
            if (mResponse != null) {
                JSONArray jsonarr = mResponse.getJSONArray(key);
                String[] items = new String[jsonarr.length()];
                for (int i = 0; i < jsonarr.length(); i++) {
                    items[i] = jsonarr.getString(i);
                }
                arr = items;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arr;
    }

    /**
     * Returns null if there is no reply or the key is missing. Non-string values are returned in
     * their string form.
     */
    public String getStrResponse(String key) {
        String result = null;
        try {
            if (mResponse != null) {
                result = mResponse.getString(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public void removeParam(String key){
        if(mParam!=null)
            mParam.remove(key);
        else
            Log.d(TAG, "mParam is null in removeParam");

    }
    /**
     * Takes effect from the next doGet or doPost onward.
     */
    public void setHost(String host) {
        mHost = host;
    }

    /**
     * Replaces any earlier value under the key. In org.json, a null value removes the key, and a
     * null key or non-finite number throws, which is only printed here.
     */
    public void setParam(String key, Object value) {
        try {
            mParam.put(key, value);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Written into the existing client's params because the client was built while mUA was still
     * null.
     */
    public void setUA(String agent) {
        mUA = agent;
        HttpProtocolParams.setUserAgent(mClient.getParams(), agent);
    }

    /**
     * Socket factory that creates its sockets from its own TLS SSLContext instead of the context
     * the superclass set up from the truststore.
     */
    private static class SSLSocketFactoryEx extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // certificates are checked against the platform's default trust store
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        /**
         * Returns an unconnected socket, which the connection manager connects later.
         */
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket, such as a proxy tunnel. It then checks
            // the host name with the verifier set in buildSecureHttpClient, which throws if the
            // certificate does not match.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }
    }

}
