package com.lenovo.tvcustom.weibo;

/**
 * Weibo binding kept by the account server; a tag missing from its reply stays "".
 */
public class WeiboAccountInfo {
    /**
     * Empty-string defaults let callers read missing tags without null checks.
     */
    public String accesstoken = "";
    public String tokensecret = "";
    public String uidin3rd = "";
    public String screenname = "";
    public String thirdsitename = "";
}
