/*
 * Holds the outcome of an authentication exchange: a result code and message, the user's identity
 * and token, many service addresses, binding and launcher settings, and an optional list of extra
 * values. An instance is filled in one of two ways. The Cursor factory reads the current database
 * row column by column through Utils. The JSON constructor and factory only store the text and a
 * list of extra keys, and parse() must be called afterwards to fill the same fields. Until then
 * every field keeps its initial value, and the getters and setters read and write the fields with
 * no checks.
 */
package com.lanvezo.ott.auth.thirdparty;

import android.database.Cursor;

import com.lanvezo.ott.auth.thirdparty.utils.Utils;

import java.util.Arrays;

import org.json.JSONObject;

public class AuthenResult {

    /**
     * Starts at -9999, the same fallback parse() gives optInt. A result that was never parsed, or
     * whose Header lacks a numeric RC, reads as -9999, and because that is negative parse() fills
     * no Body fields.
     */
    private int RC = -9999;
    /**
     * Kept only until a Header is parsed. optString("RM") yields an empty string when the key is
     * absent, so a Header without RM replaces this default with "".
     */
    private String RM = "未知错误";
    /**
     * Stays null unless parse() reaches the Body with a non-empty args. It then holds one slot per
     * args entry at the same index.
     */
    private Object[] Values = null;
    /**
     * The raw text that parse() reads. It is set only by the two-argument constructor, the JSON
     * factory or setJson.
     */
    private String json = null;
    /**
     * Extra Body keys whose values parse() copies into Values, in this order.
     */
    private String[] args = null;


    /**
     * Filled by either path. After a successful parse, a missing string key becomes "" and a
     * missing int becomes 0. Fields stay null or 0 when parse() stops early or is never called.
     */
    private String UserID;
    private String UserToken;
    private String UserGroup;
    private String UserGroup2;
    private int ForcedUpgrade;

    /**
     * Most services have a plain and a "2" address, and AAA also has a third. All are stored
     * exactly as received and are never checked.
     */
    private String ServiceAddress;
    private String LOGAddress;
    private String LOGAddress2;
    private String SmallThirdAddress;
    private String SmallThirdAddress2;
    private String DTAlogAdress;
    private String DTAlogAdress2;
    private String DRMSrvAddress;
    private String DRMSrvAddress2;
    private String IMGSrvAddress;
    private String IMGSrvAddress2;
    private String UpgradeSrvAddress;
    private String UpgradeSrvAddress2;
    private String PlaySrvAddress;
    private String PlaySrvAddress2;
    private String EpgSrvAddress;
    private String EpgSrvAddress2;
    private String AAASrvAddress;
    private String AAASrvAddress2;
    private String AAASrvAddress3;
    private String ModuleAddress;
    private String ModuleAddress2;
    private String MsgSrvAddress;
    private String MsgSrvAddress2;
    private String PayAgentAddress;
    private String PayAgentAddress2;
    /**
     * Both default to 0 when the Body omits them, so a stored 0 can't be told apart from a missing
     * key.
     */
    private int BindStatus;
    private int BindTimeout;
    private String DefaultLauncherAction;
    private String DefaultLauncherParam;
    private String MarketAddress;
    private String MarketAddress2;



    /**
     * Used by the Cursor factory, which sets the fields directly and never goes through parse().
     */
    public AuthenResult() {
    }

    /**
     * Stores the inputs without reading them, so every field but json and args keeps its default
     * until parse() is called.
     */
    public AuthenResult(String json, String[] args) {
        this.json = json;
        this.args = args;
    }


    /**
     * With no extra keys, Java passes an empty array, so parse() leaves Values null. For example,
     * getAuthenResult(text, "A", "B") gives args of length 2 and, after parsing, a Values of
     * length 2.
     */
    public static AuthenResult getAuthenResult(String json, String... args) {
        return new AuthenResult(json, args);
    }

    /**
     * Reads only the row the cursor is currently on, so the caller must position it first; this
     * method itself does not move it. No column is read for RC or RM, so a result built here still
     * reports RC -9999 and the default message.
     */
    public static AuthenResult getAuthenResult(Cursor cursor) {
        AuthenResult authenResult = new AuthenResult();
        authenResult.setUserID(Utils.getString(cursor, "UserID"));
        authenResult.setUserToken(Utils.getString(cursor, "UserToken"));
        authenResult.setUserGroup(Utils.getString(cursor, "UserGroup"));
        authenResult.setUserGroup2(Utils.getString(cursor, "UserGroup2"));
        authenResult.setForcedUpgrade(Utils.getInt(cursor, "ForcedUpgrade"));

        authenResult.setServiceAddress(Utils.getString(cursor, "ServiceAddress"));
        authenResult.setLOGAddress(Utils.getString(cursor, "LOGAddress"));
        authenResult.setLOGAddress2(Utils.getString(cursor, "LOGAddress2"));
        authenResult.setSmallThirdAddress(Utils.getString(cursor, "SmallThirdAddress"));
        authenResult.setSmallThirdAddress2(Utils.getString(cursor, "SmallThirdAddress2"));
        authenResult.setDTAlogAdress(Utils.getString(cursor, "DTAlogAdress"));
        authenResult.setDTAlogAdress2(Utils.getString(cursor, "DTAlogAdress2"));
        authenResult.setDRMSrvAddress(Utils.getString(cursor, "DRMSrvAddress"));
        authenResult.setDRMSrvAddress2(Utils.getString(cursor, "DRMSrvAddress2"));
        authenResult.setIMGSrvAddress(Utils.getString(cursor, "IMGSrvAddress"));
        authenResult.setIMGSrvAddress2(Utils.getString(cursor, "IMGSrvAddress2"));
        authenResult.setUpgradeSrvAddress(Utils.getString(cursor, "UpgradeSrvAddress"));
        authenResult.setUpgradeSrvAddress2(Utils.getString(cursor, "UpgradeSrvAddress2"));
        authenResult.setPlaySrvAddress(Utils.getString(cursor, "PlaySrvAddress"));
        authenResult.setPlaySrvAddress2(Utils.getString(cursor, "PlaySrvAddress2"));
        authenResult.setEpgSrvAddress(Utils.getString(cursor, "EpgSrvAddress"));
        authenResult.setEpgSrvAddress2(Utils.getString(cursor, "EpgSrvAddress2"));
        authenResult.setAAASrvAddress(Utils.getString(cursor, "AAASrvAddress"));
        authenResult.setAAASrvAddress2(Utils.getString(cursor, "AAASrvAddress2"));
        authenResult.setAAASrvAddress3(Utils.getString(cursor, "AAASrvAddress3"));
        authenResult.setModuleAddress(Utils.getString(cursor, "ModuleAddress"));
        authenResult.setModuleAddress2(Utils.getString(cursor, "ModuleAddress2"));
        authenResult.setMsgSrvAddress(Utils.getString(cursor, "MsgSrvAddress"));
        authenResult.setMsgSrvAddress2(Utils.getString(cursor, "MsgSrvAddress2"));
        authenResult.setPayAgentAddress(Utils.getString(cursor, "PayAgentAddress"));
        authenResult.setPayAgentAddress2(Utils.getString(cursor, "PayAgentAddress2"));
        authenResult.setBindStatus(Utils.getInt(cursor, "BindStatus"));
        authenResult.setBindTimeout(Utils.getInt(cursor, "BindTimeout"));
        authenResult.setDefaultLauncherAction(Utils.getString(cursor, "DefaultLauncherAction"));
        authenResult.setDefaultLauncherParam(Utils.getString(cursor, "DefaultLauncherParam"));
        authenResult.setMarketAddress(Utils.getString(cursor, "MarketAddress"));
        authenResult.setMarketAddress2(Utils.getString(cursor, "MarketAddress2"));
        return authenResult;
    }

    /**
     * Walks Response, then Header, then Body, and stops quietly at any missing level. For
     * {"Response":{"Header":{"RC":0,"RM":"ok"},"Body":{"UserID":"u1"}}} it gives RC 0, RM "ok",
     * UserID "u1", UserToken "" and BindStatus 0. With RC -1 it returns after the Header, so
     * UserID stays null. A later call overwrites only the fields it reaches, so an early stop
     * leaves values from an earlier parse in place.
     */
    public void parse() {
        // A null result ends parsing with RC, RM and every other field unchanged.
        JSONObject obj = Utils.getJSONObject(json);
        JSONObject header;
        JSONObject body;
        if (obj != null) {
            obj = obj.optJSONObject("Response");
            if (obj != null) {
                header = obj.optJSONObject("Header");
                if (header != null) {
                    // RC and RM are set before the failure check, so even a rejected response
                    // reports its code and message.
                    setRC(header.optInt("RC", -9999));
                    setRM(header.optString("RM"));
                }
                // Only negative codes stop here; zero and positive codes both go on to read the
                // Body. With no Header, RC keeps its prior value, which is -9999 on a fresh
                // instance.
                if (this.RC < 0)
                    return;
                body = obj.optJSONObject("Body");
                if (body == null)
                    return;
                // The "" and 0 defaults below mean a parsed result never holds null for these
                // fields, even when the Body omits the key.
                setUserID(body.optString("UserID", ""));
                setUserToken(body.optString("UserToken", ""));
                setUserGroup(body.optString("UserGroup", ""));
                setUserGroup2(body.optString("UserGroup2", ""));
                setForcedUpgrade(body.optInt("ForcedUpgrade", 0));
                setServiceAddress(body.optString("ServiceAddress", ""));
                setLOGAddress(body.optString("LOGAddress", ""));
                setLOGAddress2(body.optString("LOGAddress2", ""));
                setSmallThirdAddress(body.optString("SmallThirdAddress", ""));
                setSmallThirdAddress2(body.optString("SmallThirdAddress2", ""));
                setDTAlogAdress(body.optString("DTAlogAdress", ""));
                setDTAlogAdress2(body.optString("DTAlogAdress2", ""));
                setDRMSrvAddress(body.optString("DRMSrvAddress", ""));
                setDRMSrvAddress2(body.optString("DRMSrvAddress2", ""));
                setIMGSrvAddress(body.optString("IMGSrvAddress", ""));
                setIMGSrvAddress2(body.optString("IMGSrvAddress2", ""));
                setUpgradeSrvAddress(body.optString("UpgradeSrvAddress", ""));
                setUpgradeSrvAddress2(body.optString("UpgradeSrvAddress2", ""));
                setPlaySrvAddress(body.optString("PlaySrvAddress", ""));
                setPlaySrvAddress2(body.optString("PlaySrvAddress2", ""));
                setEpgSrvAddress(body.optString("EpgSrvAddress", ""));
                setEpgSrvAddress2(body.optString("EpgSrvAddress2", ""));
                setAAASrvAddress(body.optString("AAASrvAddress", ""));
                setAAASrvAddress2(body.optString("AAASrvAddress2", ""));
                setAAASrvAddress3(body.optString("AAASrvAddress3", ""));
                setModuleAddress(body.optString("ModuleAddress", ""));
                setModuleAddress2(body.optString("ModuleAddress2", ""));
                setMsgSrvAddress(body.optString("MsgSrvAddress", ""));
                setMsgSrvAddress2(body.optString("MsgSrvAddress2", ""));
                setPayAgentAddress(body.optString("PayAgentAddress", ""));
                setPayAgentAddress2(body.optString("PayAgentAddress2", ""));
                setBindStatus(body.optInt("BindStatus", 0));
                setBindTimeout(body.optInt("BindTimeout", 0));
                setDefaultLauncherAction(body.optString("DefaultLauncherAction", ""));
                setDefaultLauncherParam(body.optString("DefaultLauncherParam", ""));
                setMarketAddress(body.optString("MarketAddress", ""));
                setMarketAddress2(body.optString("MarketAddress2", ""));
                // Collect the extra requested body fields in the order of args
                if (args != null && args.length > 0) {
                    // Sized to args so that Values[i] always pairs with args[i]. For example, args
                    // {"A","B"} with a Body that holds only A gives {value of A, null}.
                    Values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // opt returns the stored JSON value with its own type, such as a String, a
                        // number, a nested JSONObject or JSONArray, or JSONObject.NULL for an
                        // explicit JSON null, and Java null for an absent key.
                        Object value = body.opt(args[i]);
                        // Either branch leaves Values[i] equal to the looked-up value, with null
                        // only when the key is absent.
                        if (value != null)
                            Values[i] = body.opt(args[i]);
                        else
                            Values[i] = null;
                    }
                }
            }
        }
    }

    /**
     * Returns -9999 before parse() runs and for any result built from a Cursor.
     */
    public int getRC() {
        return RC;
    }

    /**
     * Returns "" when a parsed Header had no RM, and the default message when no Header was read.
     */
    public String getRM() {
        return RM;
    }

    /**
     * Returns the internal array itself, so a caller's changes to its slots are seen by this
     * object and by toString().
     */
    public Object[] getValues() {
        return Values;
    }

    /**
     * Returns the array passed in. For the varargs factory this is the array Java built from the
     * arguments.
     */
    public String[] getArgs() {
        return args;
    }

    /**
     * Returns null before a successful parse and "" when the parsed Body had no UserID.
     */
    public String getUserID() {
        return UserID;
    }

    public String getUserToken() {
        return UserToken;
    }

    public String getUserGroup() {
        return UserGroup;
    }

    public String getUserGroup2() {
        return UserGroup2;
    }

    /**
     * Returns 0 both when the field was never set and when the Body omitted it.
     */
    public int getForcedUpgrade() {
        return ForcedUpgrade;
    }

    /**
     * Like the other address getters, this returns null until a value is set and "" when a parsed
     * Body lacked the key.
     */
    public String getServiceAddress() {
        return ServiceAddress;
    }

    public String getLOGAddress() {
        return LOGAddress;
    }

    public String getLOGAddress2() {
        return LOGAddress2;
    }

    public String getSmallThirdAddress() {
        return SmallThirdAddress;
    }

    public String getSmallThirdAddress2() {
        return SmallThirdAddress2;
    }

    public String getDTAlogAdress() {
        return DTAlogAdress;
    }

    public String getDTAlogAdress2() {
        return DTAlogAdress2;
    }

    public String getDRMSrvAddress() {
        return DRMSrvAddress;
    }

    public String getDRMSrvAddress2() {
        return DRMSrvAddress2;
    }

    public String getIMGSrvAddress() {
        return IMGSrvAddress;
    }

    public String getIMGSrvAddress2() {
        return IMGSrvAddress2;
    }

    public String getUpgradeSrvAddress() {
        return UpgradeSrvAddress;
    }

    public String getUpgradeSrvAddress2() {
        return UpgradeSrvAddress2;
    }

    public String getPlaySrvAddress() {
        return PlaySrvAddress;
    }

    public String getPlaySrvAddress2() {
        return PlaySrvAddress2;
    }

    public String getEpgSrvAddress() {
        return EpgSrvAddress;
    }

    public String getEpgSrvAddress2() {
        return EpgSrvAddress2;
    }

    public String getAAASrvAddress() {
        return AAASrvAddress;
    }

    public String getAAASrvAddress2() {
        return AAASrvAddress2;
    }

    public String getAAASrvAddress3() {
        return AAASrvAddress3;
    }

    public String getModuleAddress() {
        return ModuleAddress;
    }

    public String getModuleAddress2() {
        return ModuleAddress2;
    }

    public String getMsgSrvAddress() {
        return MsgSrvAddress;
    }

    public String getMsgSrvAddress2() {
        return MsgSrvAddress2;
    }

    public String getPayAgentAddress() {
        return PayAgentAddress;
    }

    public String getPayAgentAddress2() {
        return PayAgentAddress2;
    }

    /**
     * Returns 0 before parsing, when the Body lacked the key, or when the Cursor path stored 0.
     */
    public int getBindStatus() {
        return BindStatus;
    }

    public int getBindTimeout() {
        return BindTimeout;
    }

    public String getDefaultLauncherAction() {
        return DefaultLauncherAction;
    }

    public String getDefaultLauncherParam() {
        return DefaultLauncherParam;
    }

    public String getMarketAddress() {
        return MarketAddress;
    }

    public String getMarketAddress2() {
        return MarketAddress2;
    }

    /**
     * parse() calls this with the Header's code. Setting a non-negative code by hand does not fill
     * any Body fields.
     */
    public void setRC(int rC) {
        RC = rC;
    }

    public void setRM(String rM) {
        RM = rM;
    }

    /**
     * The next parse() that reaches the args loop replaces this array.
     */
    public void setValues(Object[] values) {
        Values = values;
    }

    /**
     * Has no effect on the fields until parse() is called again, and fields from an earlier parse
     * remain wherever the new text stops short.
     */
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Changes Values only on the next parse() that reaches the Body. An empty or null array leaves
     * Values as it was.
     */
    public void setArgs(String[] args) {
        this.args = args;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setUserToken(String userToken) {
        UserToken = userToken;
    }

    public void setUserGroup(String userGroup) {
        UserGroup = userGroup;
    }

    public void setUserGroup2(String userGroup2) {
        UserGroup2 = userGroup2;
    }

    public void setForcedUpgrade(int forcedUpgrade) {
        ForcedUpgrade = forcedUpgrade;
    }

    public void setServiceAddress(String serviceAddress) {
        ServiceAddress = serviceAddress;
    }

    public void setLOGAddress(String lOGAddress) {
        LOGAddress = lOGAddress;
    }

    public void setLOGAddress2(String lOGAddress2) {
        LOGAddress2 = lOGAddress2;
    }

    public void setSmallThirdAddress(String smallThirdAddress) {
        SmallThirdAddress = smallThirdAddress;
    }

    public void setSmallThirdAddress2(String smallThirdAddress2) {
        SmallThirdAddress2 = smallThirdAddress2;
    }

    public void setDTAlogAdress(String dTAlogAdress) {
        DTAlogAdress = dTAlogAdress;
    }

    public void setDTAlogAdress2(String dTAlogAdress2) {
        DTAlogAdress2 = dTAlogAdress2;
    }

    public void setDRMSrvAddress(String dRMSrvAddress) {
        DRMSrvAddress = dRMSrvAddress;
    }

    public void setDRMSrvAddress2(String dRMSrvAddress2) {
        DRMSrvAddress2 = dRMSrvAddress2;
    }

    public void setIMGSrvAddress(String iMGSrvAddress) {
        IMGSrvAddress = iMGSrvAddress;
    }

    public void setIMGSrvAddress2(String iMGSrvAddress2) {
        IMGSrvAddress2 = iMGSrvAddress2;
    }

    public void setUpgradeSrvAddress(String upgradeSrvAddress) {
        UpgradeSrvAddress = upgradeSrvAddress;
    }

    public void setUpgradeSrvAddress2(String upgradeSrvAddress2) {
        UpgradeSrvAddress2 = upgradeSrvAddress2;
    }

    public void setPlaySrvAddress(String playSrvAddress) {
        PlaySrvAddress = playSrvAddress;
    }

    public void setPlaySrvAddress2(String playSrvAddress2) {
        PlaySrvAddress2 = playSrvAddress2;
    }

    public void setEpgSrvAddress(String epgSrvAddress) {
        EpgSrvAddress = epgSrvAddress;
    }

    public void setEpgSrvAddress2(String epgSrvAddress2) {
        EpgSrvAddress2 = epgSrvAddress2;
    }

    public void setAAASrvAddress(String aAASrvAddress) {
        AAASrvAddress = aAASrvAddress;
    }

    public void setAAASrvAddress2(String aAASrvAddress2) {
        AAASrvAddress2 = aAASrvAddress2;
    }

    public void setAAASrvAddress3(String aAASrvAddress3) {
        AAASrvAddress3 = aAASrvAddress3;
    }

    public void setModuleAddress(String moduleAddress) {
        ModuleAddress = moduleAddress;
    }

    public void setModuleAddress2(String moduleAddress2) {
        ModuleAddress2 = moduleAddress2;
    }

    public void setMsgSrvAddress(String msgSrvAddress) {
        MsgSrvAddress = msgSrvAddress;
    }

    public void setMsgSrvAddress2(String msgSrvAddress2) {
        MsgSrvAddress2 = msgSrvAddress2;
    }

    public void setPayAgentAddress(String payAgentAddress) {
        PayAgentAddress = payAgentAddress;
    }

    public void setPayAgentAddress2(String payAgentAddress2) {
        PayAgentAddress2 = payAgentAddress2;
    }

    /**
     * parse() and the Cursor factory both set the bind fields through these setters.
     */
    public void setBindStatus(int bindStatus) {
        BindStatus = bindStatus;
    }

    public void setBindTimeout(int bindTimeout) {
        BindTimeout = bindTimeout;
    }

    /**
     * The launcher action and parameter are stored as plain strings, with "" when a parsed Body
     * lacks them.
     */
    public void setDefaultLauncherAction(String defaultLauncherAction) {
        DefaultLauncherAction = defaultLauncherAction;
    }

    public void setDefaultLauncherParam(String defaultLauncherParam) {
        DefaultLauncherParam = defaultLauncherParam;
    }

    public void setMarketAddress(String marketAddress) {
        MarketAddress = marketAddress;
    }

    public void setMarketAddress2(String marketAddress2) {
        MarketAddress2 = marketAddress2;
    }

    @Override
    public String toString() {
        // Prints every field, including the raw json text and UserToken. Arrays.toString prints
        // "null" for a null Values or args.
        return "AuthenResult [RC="+RC+", RM="+RM+", Values="+ Arrays.toString(Values)+", json="+json
            +", args="+Arrays.toString(args)+", UserID="+UserID+", UserToken="+UserToken
            +", UserGroup="+UserGroup+", UserGroup2="+UserGroup2+", ForcedUpgrade="+ForcedUpgrade
            +", ServiceAddress="+ServiceAddress+", LOGAddress="+LOGAddress
            +", LOGAddress2="+LOGAddress2+", SmallThirdAddress="+SmallThirdAddress
            +", SmallThirdAddress2="+SmallThirdAddress2+", DTAlogAdress="+DTAlogAdress
            +", DTAlogAdress2="+DTAlogAdress2+", DRMSrvAddress="+DRMSrvAddress
            +", DRMSrvAddress2="+DRMSrvAddress2+", IMGSrvAddress="+IMGSrvAddress
            +", IMGSrvAddress2="+IMGSrvAddress2+", UpgradeSrvAddress="+UpgradeSrvAddress
            +", UpgradeSrvAddress2="+UpgradeSrvAddress2+", PlaySrvAddress="+PlaySrvAddress
            +", PlaySrvAddress2="+PlaySrvAddress2+", EpgSrvAddress="+EpgSrvAddress
            +", EpgSrvAddress2="+EpgSrvAddress2+", AAASrvAddress="+AAASrvAddress
            +", AAASrvAddress2="+AAASrvAddress2+", AAASrvAddress3="+AAASrvAddress3
            +", ModuleAddress="+ModuleAddress+", ModuleAddress2="+ModuleAddress2
            +", MsgSrvAddress="+MsgSrvAddress+", MsgSrvAddress2="+MsgSrvAddress2
            +", PayAgentAddress="+PayAgentAddress+", PayAgentAddress2="+PayAgentAddress2
            +", BindStatus="+BindStatus+", BindTimeout="+BindTimeout
            +", DefaultLauncherAction="+DefaultLauncherAction
            +", DefaultLauncherParam="+DefaultLauncherParam
            +", MarketAddress="+MarketAddress+", MarketAddress2="+MarketAddress2+"]";
    }

}
