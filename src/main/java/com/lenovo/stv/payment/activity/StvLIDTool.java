/*
 * Wraps one content-provider URI of login data in static helpers. Three readers scan every row and
 * return a login state, the last non-empty username, or the last non-empty "st" value.
 * saveLenovoIdValues inserts a row built from a login response on a background thread, and
 * clearLogindata deletes all rows. logout clears other services' data and tokens, deletes the rows
 * and broadcasts the logout action, while sendSynchAction broadcasts login or logout on request.
 */
package com.lenovo.stv.payment.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.push.PsUserServerToolkitL;
import com.lenovo.stv.payment.models.LoginData;
import com.lenovo.tvcustom.vod.VODService;
import com.lenovo.tvcustom.weibo.WeiboService;

public class StvLIDTool {
	private static final String TAG = "StvLIDTool";
	/**
	 * Broadcast actions sent by sendSynchAction and logout.
	 */
	private static final String LOGIN_ACTION = "com.lenovo.stv.lenovoid.login";
	private static final String LOGOUT_ACTION = "com.lenovo.stv.lenovoid.logout";
	
    /**
     * Returns 2 if any row has a non-empty username, otherwise 1. It also returns 1 when the query
     * gives null or no rows, or when reading throws.
     */
    public static int getLoginState(Context context){
        int result = 1;

        ContentResolver mResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata");
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                Log.i(TAG, "cursor count is:" + cursor.getCount());
                // Visits every row and does not stop at the first match.
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor
                            .getColumnIndex("username"));
                    Log.i(TAG, "name is:" + name);
                    if (!TextUtils.isEmpty(name)) {
                        result = 2;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "exception :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the username of the last row whose username is non-empty, or null. For example, rows
     * "a", "", "b" give "b".
     */
    public static String getUserName(Context context){
        Log.i(TAG, "getUserName");
        String result = null;
        ContentResolver mResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata");
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                Log.i(TAG, "cursor count is:" + cursor.getCount());
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor
                            .getColumnIndex("username"));
                    Log.i(TAG, "name is:" + name);
                    if (!TextUtils.isEmpty(name)) {
                        result = name;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "exception :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Same scan as getUserName, but over the "st" column; only emptiness is logged, not the value.
     */
    public static String getTicket(Context context){
    	Log.i(TAG, "getTicket");
       	String result = null;
		ContentResolver mResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata");
		Cursor cursor = mResolver.query(uri, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				Log.i(TAG, "cursor count is:" + cursor.getCount());
				while (!cursor.isAfterLast()) {
					String sT = cursor.getString(cursor
							.getColumnIndex("st"));
					Log.i(TAG, "sT is empty:" + TextUtils.isEmpty(sT));
					if (!TextUtils.isEmpty(sT)) {
						result = sT;
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "exception :" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
    }
    
    /**
     * @param data is a LoginData object.
     */
    public static void saveLenovoIdValues(final Context context, final Object data) {
    	Log.i(TAG, "saveLenovoIdValues");
    	new Thread(new Runnable() {
			@Override
			public void run() {
				ContentResolver mResolver = context.getContentResolver();
				Uri uri = Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata");
				 if (data != null && data instanceof LoginData) {
					Log.i(TAG, "instance LoginData");
	                LoginData mData = (LoginData) data;
	                if (mData.getData() != null && mData.getData().getUserInfo() != null) {
	                    ContentValues lenovoIdValue = new ContentValues();
	                    lenovoIdValue.put("username", mData.data.userInfo.userName);
	                    lenovoIdValue.put("tgt", mData.data.tgt);
	                    // Boxing as Long makes ContentValues store the time and TTL fields as long
	                    // values.
	                    lenovoIdValue.put("tgttime", Long.valueOf(mData.data.tgtTime));
	                    lenovoIdValue.put("st", mData.data.st);
	                    lenovoIdValue.put("sttime", Long.valueOf(mData.data.stTime));
	                    lenovoIdValue.put("userid", mData.data.accountId);
	                    // Stored as the text "2", not as an integer.
	                    lenovoIdValue.put("islogin", "2");
	                    lenovoIdValue.put("rid", "vod.tvportal.example");
	                    lenovoIdValue.put("stttl", Long.valueOf(mData.data.stTTL));
	                    lenovoIdValue.put("tgtttl", Long.valueOf(mData.data.tgtTTL));
	                    
	                	try{
	                        mResolver.insert(uri,lenovoIdValue);
	                	}catch(Exception e){
	                		Log.i(TAG, "save exception :" + e);
	                	}
	                }
	            }
			}
    	}).start();
        
    }
    
    /**
     * Returns the toolkit's logout result. It then clears another service's data, sets the VOD
     * token to an empty string, deletes all login rows, and broadcasts the logout action.
     */
    public static int logout(Context context){
        int result = PsUserServerToolkitL.logout(context);    
        WeiboService.clearWeiboData(context);    
        VODService.setToken(context, "");
        int delete = clearLogindata(context);         
        Log.i(TAG, "delete count is:" + delete);
        Intent intent = new Intent(LOGOUT_ACTION);
        context.sendBroadcast(intent);
        return result;
    }
    
    /**
     * Null or empty operation sends nothing; "login" and "logout" set their actions; any other
     * non-empty string still broadcasts an Intent with no action.
     */
    public static void sendSynchAction(Context context, String operation){
        if(!TextUtils.isEmpty(operation)){
            Intent intent = new Intent();
            if(operation != null && operation.equals("login")){
                Log.i(TAG,"set login action");
                intent.setAction(LOGIN_ACTION);
            }else if (operation != null && operation.equals("logout")){
                Log.i(TAG,"set logout action");
                intent.setAction(LOGOUT_ACTION);
            }
            Log.i(TAG,"send login action");
            context.sendBroadcast(intent);
        }
    }
    
    public static int clearLogindata(Context context){
    	ContentResolver mResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata");

        // Null selection deletes every row; the return value is the count reported by the
        // provider.
        return mResolver.delete(uri, null, null);
    }

}
