/*
 * Keeps a single logged-in account record (user id, access and refresh tokens, nickname) as one
 * JSON string in the app's own SharedPreferences file, named from the package name plus
 * "_preferences". Each save overwrites that one key, so only the latest account is kept, and
 * loading returns the stored string for the caller to parse.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

public class ConfigureManager {

	private static final String LETV_AUTH_ACCOUNT_RECORDS = "LETV_AUTH_ACCOUNT_RECORDS";

	private static final String KEY_UID = "userid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_NIKENAME = "nikename";

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static ConfigureManager mInstance = null; 

	public static ConfigureManager getInstance(){
		if(mInstance == null){
			mInstance = new ConfigureManager();
		}	

		return mInstance;
	}

	/***
	 * 存本地配置的name
	 * 
	 * @param context 
	 */
	public static String getPreferenceName(Context context){
		return context.getPackageName() + "_preferences";
	}

	/**
	 * 加载已登录的账号
	 *
	 * @param context context
	 * @return json String
	 */
	public String loadAccountRecords(Context context){
		// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
		SharedPreferences pref = context.getSharedPreferences(getPreferenceName(context), 0);
		// Returns an empty string when nothing has been saved yet.
		String jsonStr = pref.getString(LETV_AUTH_ACCOUNT_RECORDS, "");
		
		return jsonStr;
	}
	
	/**
	 * 保存用户数据
	 *
	 * @param context
	 * @param userid
	 * @param access_token
	 * @param refresh_token
	 * @param nikename
	 */
	public void saveAccountRecord(Context context, String userid, String access_token, String refresh_token, String nikename){
		// A null or empty user id saves nothing and leaves any earlier record in place.
		if(TextUtils.isEmpty(userid)){
			return ;
		}

		// If building the JSON throws, this stays null and the write below still runs.
		String jsonString = null;
		try{
			JSONObject json = new JSONObject();
			json.put(KEY_NIKENAME, nikename);
			json.put(KEY_ACCESS_TOKEN, access_token);
			json.put(KEY_UID, userid);
			json.put(KEY_REFRESH_TOKEN, refresh_token);
			jsonString = json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}

		SharedPreferences pref = context.getSharedPreferences(getPreferenceName(context), 0);
		// commit writes synchronously and its boolean result is not checked.
		pref.edit().putString(LETV_AUTH_ACCOUNT_RECORDS, jsonString).commit();
	}


} //end of ConfigureManager
