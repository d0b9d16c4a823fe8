/*
 * Turns an action description into an Android intent and fires it. execAction chooses the call
 * from dowhat: start an activity, start a service or send a broadcast. It builds the target from
 * bywhat and byvalue and copies params in as string extras. Only the activity path first checks
 * that packagename is installed at versioncode or newer. When that check fails, the JSON in
 * exception is parsed into another action and run the same way, so fallbacks can chain.
 */
package com.elraro.media.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.skyworth.framework.skysdk.app.SkyAppInfo;
import com.skyworth.framework.skysdk.app.SkyAppService;
import com.skyworth.framework.skysdk.util.SkyJSONUtil;
import com.elraro.media.api.Log;

import java.util.Map;

public class SkyAction{

	public static class EptAction{
		public String name;          //onclick_exception
		public String value;         //value of json string
	}
	
	public String dowhat;          // startActivity  startService  sendBroadcast
	public String versioncode;     // if version < setting value  exception
	public String packagename;     
	public String bywhat;          // action  uri  class
	public String byvalue;
	public Map<String,String> params;
	
	public EptAction exception;
		
	/**
	 * Logs the action as JSON, then dispatches on dowhat; a dowhat matching none of the three
	 * strings does nothing. On the activity and service paths, a bywhat other than action, class
	 * or uri returns without starting anything.
	 */
	public static void execAction(Context context,SkyAction action){
		Log.i("SkyAction", "action = "+SkyJSONUtil.getInstance().compile(action));
		if("startActivity".equals(action.dowhat)){
			if(!checkPkgAndVer(context, action.packagename, action.versioncode)){
				if(action.exception != null){
					// The fallback runs only for the name onclick_exception, and only when its
					// value is non-empty JSON that parses into a SkyAction.
					if("onclick_exception".equals(action.exception.name)){
						if(action.exception.value != null && !"".equals(action.exception.value)){
							SkyAction tmp_action = (SkyAction) SkyJSONUtil.getInstance().parse(action.exception.value, SkyAction.class);
							if(null != tmp_action){
								execAction(context,tmp_action);
							}
						}
					}
				}
			}else{
				Intent intent = new Intent();
				intent.setPackage(action.packagename);
				if("action".equals(action.bywhat)){
					intent.setAction(action.byvalue);
				}else if("class".equals(action.bywhat)){
					// The component's package is packagename, so for class the byvalue must be a
					// class inside that package.
					intent.setComponent(new ComponentName(action.packagename, action.byvalue));
				}else if("uri".equals(action.bywhat)){
					intent.setData(Uri.parse(action.byvalue));
				}else{
					return;
				}
				if(action.params != null && action.params.size()>0){
					for(String key : action.params.keySet()){
						intent.putExtra(key, action.params.get(key));
					}
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}else if("startService".equals(action.dowhat)){
			Intent intent = new Intent();
			intent.setPackage(action.packagename);
			if("action".equals(action.bywhat)){
				intent.setAction(action.byvalue);
			}else if("class".equals(action.bywhat)){
				intent.setComponent(new ComponentName(action.packagename, action.byvalue));
			}else if("uri".equals(action.bywhat)){
				intent.setData(Uri.parse(action.byvalue));
			}else{
				return;
			}
			if(action.params != null && action.params.size()>0){
				for(String key : action.params.keySet()){
					intent.putExtra(key, action.params.get(key));
				}
			}
			context.startService(intent);
		}else if("sendBroadcast".equals(action.dowhat)){
			Intent intent = new Intent();
			intent.setPackage(action.packagename);
			// Broadcasts only use the action form; with class or uri the intent goes out carrying
			// just its package and extras.
			if("action".equals(action.bywhat)){
				intent.setAction(action.byvalue);
			}
			if(action.params != null && action.params.size()>0){
				for(String key : action.params.keySet()){
					intent.putExtra(key, action.params.get(key));
				}
			}
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * True only when pkg is installed with versionCode at least ver; a null or unparseable ver
	 * counts as 0, so any installed version passes. Example: ver "120" gives false for installed
	 * 118 and true for 121.
	 */
	private static boolean checkPkgAndVer(Context context,String pkg,String ver){
		SkyAppInfo info = SkyAppService.getSkyAppService(context).getAppInfo(pkg);
		int verCode = 0;
		try {
			verCode = Integer.parseInt(ver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null == info || info.versionCode < verCode){
			return false;
		}else{
			return true;
		}
	}
	
}
