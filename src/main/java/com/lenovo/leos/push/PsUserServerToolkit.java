/*
 * Registers a push account, then gets and caches the tickets that depend on it, talking to the
 * server through PsUserServerRequest and keeping every value under the "PushUser" section of
 * PsPushUserData. Service-ticket calls (getStData, newStData) first make sure a login ticket
 * exists through newTgtData. Login-ticket calls (getTgtData, newTgtData) first make sure an
 * account exists through registerAccount. The account and login-ticket steps are serialized across
 * processes by an exclusive lock on uss.lck, taken and released inside each of those methods.
 * Failures are passed back as strings starting with "USS" instead of exceptions, and callers test
 * the first three characters.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;
import java.util.List;

public class PsUserServerToolkit {
	
	/**
	 * Log tag for every message this class writes; the methods log only when PsLogUtil reports a
	 * debug level above zero.
	 */
	private static final String TAG = "RK_PUSHSDK";
	/**
	 * The user-settings package; when it is installed, its data directory holds the lock file
	 * instead of the push engine's.
	 */
	private static final String LENOVO_USER = "com.lenovo.leos.pushsetting";
	private static final String PUSH_ENGINE = "com.lenovo.leos.pushengine";
	
	/**
	 * Runs a shell command and returns its standard output with the lines joined without
	 * separators and trimmed; on IOException it logs and returns whatever was read so far,
	 * possibly an empty string.
	 */
	private static String runResult(String cmds) {
		StringBuilder result = new StringBuilder();
		Runtime runtime = Runtime.getRuntime();
		try {
			Process cmd = runtime.exec(cmds);
			InputStream instr = cmd.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(instr);
			BufferedReader bfreader = new BufferedReader(inputReader);
			String line = null;
			while ((line = bfreader.readLine()) != null) {
				result.append(line);
			}
			bfreader.close();
		} catch (IOException e) {
			Log.w("SerialUtil", "IOException", e);
		}
		return result.toString().trim();
	}
	
	/**
	 * Returns 0 when an account is already stored or was just registered, 210 when the lock could
	 * not be taken, and otherwise the number that follows "USS-0" in the server's error reply.
	 */
	public static int registerAccount(Context context){
		if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "registerAccount(): Enter register account.");

		String packagename = getPackageName(context);

		// Lock file shared between processes to serialize account/ticket requests; the folder and
		// the file are kept to their owner
		String lckpath = "/data/data/"+packagename+"/files/";
		// Only this method creates the lock file and sets its permissions; the ticket methods open
		// the same path directly.
		File lckuse = new File(lckpath + "uss.lck");
		if (!lckuse.exists()) {
			File myfile = new File(lckpath);
			myfile.mkdirs();
			lckuse = new File(lckpath + "uss.lck");
			try {
				lckuse.createNewFile();
				// The output of both chmod calls is ignored, so a failed permission change does
				// not stop registration.
				runResult("chmod 700 /data/data/"+packagename+"/files");
				runResult("chmod 600 "+lckpath + "uss.lck");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		RandomAccessFile mRAFile = null;
		FileChannel mFChannel = null;
		FileLock mFLock = null;

		try {
			mRAFile = new RandomAccessFile("/data/data/"+packagename+"/files/uss.lck", "rw");
			mFChannel = mRAFile.getChannel();
			// Blocks until no other process holds the lock, so two processes cannot register an
			// account at the same time.
			mFLock = mFChannel.lock();
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "registerAccount(): get file lock.");
		} 
		catch (FileNotFoundException e) {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "registerAccount(): FileNotFoundException failure.");
			e.printStackTrace();
			return 210;
		} catch (IOException e) {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "registerAccount(): IOException failure.");
			e.printStackTrace();
			return 210;
		}
		
		int errcode = 0;
		
		// The stored user name is read only after the lock is held, so a process that waited
		// behind another's registration sees the new account and skips registering again.
		String tempstr = PsPushUserData.getValue(context, "PushUser", "UserName");
		
		if(tempstr == null || tempstr.equalsIgnoreCase(""))
		{
			String retuns = PsUserServerRequest.registerAccount(context);
			// A reply starting with "USS" is a server error; every other reply is treated as two
			// key=value pairs joined by "&".
			if (retuns.substring(0, 3).equalsIgnoreCase("USS")) {
				try {
					mFLock.release();
					mFChannel.close();
					mRAFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "registerAccount(): Leave register account.");
				// Takes the digits after the five-character prefix, so "USS-0120" gives 120, which
				// getTgtData turns back into "USS-0120".
				errcode = Integer.valueOf(retuns.substring(5));
			}
			else
			{
				// The two pairs can come in either order: the pair keyed "pid" becomes UserName
				// and the other pair becomes Password, whatever its key.
				String[] rets = retuns.split("&");
				String[] retarr = null;
				retarr = rets[0].split("=");
				if(retarr[0].equalsIgnoreCase("pid"))
					PsPushUserData.setValue(context, "PushUser", "UserName", retarr[1]);
				else
					PsPushUserData.setValue(context, "PushUser", "Password", retarr[1]);
				
				retarr = rets[1].split("=");
				if(retarr[0].equalsIgnoreCase("pid"))
					PsPushUserData.setValue(context, "PushUser", "UserName", retarr[1]);
				else
					PsPushUserData.setValue(context, "PushUser", "Password", retarr[1]);

				try {
					mFLock.release();
					mFChannel.close();
					mRAFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "registerAccount(): Leave register account.");
			}
		}
		else
		{
			try {
				mFLock.release();
				mFChannel.close();
				mRAFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "registerAccount(): Leave register account.");
		}
		return errcode;
	}
	
	/**
	 * Returns the cached login ticket while it is fresh, or otherwise a new one from the server;
	 * an error string starting with "USS" is returned in its place when something fails.
	 */
	public static String getTgtData(Context context){
		String tgt = null;
		
		String tempstr = PsPushUserData.getValue(context, "PushUser", "UserName");
		
		// The account is registered before this method takes the lock; registerAccount releases
		// its own lock on every return, so the lock is never requested twice.
		if(tempstr == null || tempstr.equalsIgnoreCase(""))
		{
			int errcode = registerAccount(context);
			if(errcode != 0)
				return  "USS-0" + String.valueOf(errcode);
		}
		
		if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): Enter get tgt data.");
		
		RandomAccessFile mRAFile = null;
		FileChannel mFChannel = null;
		FileLock mFLock = null;
		try {
			String packagename = getPackageName(context);
			mRAFile = new RandomAccessFile("/data/data/"+packagename+"/files/uss.lck", "rw");
			mFChannel = mRAFile.getChannel();
			// The lock keeps two processes from refreshing and storing the login ticket at the
			// same time; it is released on every return below.
			mFLock = mFChannel.lock();
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): get file lock.");
		} 
		catch (FileNotFoundException e) {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): FileNotFoundException failure.");
			e.printStackTrace();
			return "USS-0210";
		} catch (IOException e) {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): IOException failure.");
			e.printStackTrace();
			return "USS-0210";
		}
		
		tgt = PsPushUserData.getValue(context, "PushUser", "TgtData");
		if(tgt != null)
		{
			String soldtime = PsPushUserData.getValue(context, "PushUser", "TgtDatatime");
			String soldttl = PsPushUserData.getValue(context, "PushUser", "TgtDatattl");
			// Treat the ticket as expired one hour before its TTL runs out
			long oldtimet = (Long.valueOf(soldtime) + Long.valueOf(soldttl) - 3600L);
			Time newtime = new Time();
			newtime.setToNow();
			// Current wall-clock time in seconds, the same unit as the stored TgtDatatime. With
			// TgtDatatime 5000 and TgtDatattl 7200, the ticket is reused while this value is below
			// 8600.
			long curtime = newtime.toMillis(false) / 1000L;
			if(curtime < oldtimet)
			{
				if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): cache tgtdata is valid");
				try {
					mFLock.release();
					mFChannel.close();
					mRAFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): Leave get tgt data.");
				return tgt;
			}
		}
		
		if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): cache tgtdata is invalid");

		// With no cached ticket a fresh one is requested; a stale one goes through the server's
		// renewal request instead.
		String returns = null;
		if(tgt == null)
			returns = PsUserServerRequest.getTgtData(context);
		else
			returns = PsUserServerRequest.getNewTgtData(context);
		
		if (returns.substring(0, 3).equalsIgnoreCase("USS")) {
			// Error code 0120 gets one more try with a fresh ticket request. Any other "USS" error
			// is returned unchanged and the cache is left alone.
			if(returns.equalsIgnoreCase("USS-0120"))
			{
				returns = PsUserServerRequest.getTgtData(context);
				if (returns.substring(0, 3).equalsIgnoreCase("USS"))
					tgt = returns;
				else
				{
					Time newtime = new Time();
					newtime.setToNow();
					// A successful reply is "ticket:ttl". The ticket, its TTL, the current time in
					// seconds and IsLogon=1 are saved together so later calls can judge freshness.
					String[] resultstr = returns.split(":");
					if (resultstr[0] != null && resultstr[1] != null) {
						PsPushUserData.setValue(context, "PushUser", "TgtData", resultstr[0]);
						PsPushUserData.setValue(context, "PushUser", "TgtDatattl",resultstr[1]);
						PsPushUserData.setValue(context, "PushUser", "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000L));
						PsPushUserData.setValue(context, "PushUser", "IsLogon", "1");
						tgt = resultstr[0];
					} else {
						tgt = "USS-0200";
					}
				}
			}
			else
				tgt = returns;
		} else {
			Time newtime = new Time();
			newtime.setToNow();
			// Same storing step as the retry branch above, for a first request or a renewal that
			// succeeded.
			String[] resultstr = returns.split(":");
			if (resultstr[0] != null && resultstr[1] != null) {
				PsPushUserData.setValue(context, "PushUser", "TgtData", resultstr[0]);
				PsPushUserData.setValue(context, "PushUser", "TgtDatattl",resultstr[1]);
				PsPushUserData.setValue(context, "PushUser", "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000L));
				PsPushUserData.setValue(context, "PushUser", "IsLogon", "1");
				tgt = resultstr[0];
			} else {
				tgt = "USS-0200";
			}
		}
		// The lock is released only after the new values are stored, so a waiting process reads
		// the updated cache.
		try {
			mFLock.release();
			mFChannel.close();
			mRAFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): Leave get tgt data.");
		return tgt;
	}
	
	/**
	 * Forces a new login ticket unless the cached one was fetched no more than 60 seconds ago. It
	 * always uses the fresh-ticket request and never the renewal request.
	 */
	public static String newTgtData(Context context){
		String tgt = null;
		
		String tempstr = PsPushUserData.getValue(context, "PushUser", "UserName");
		
		if(tempstr == null || tempstr.equalsIgnoreCase(""))
		{
			int errcode = registerAccount(context);
			if(errcode != 0)
				return  "USS-0" + String.valueOf(errcode);
		}

		if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "newTgtData(): Enter new tgt data.");

		RandomAccessFile mRAFile = null;
		FileChannel mFChannel = null;
		FileLock mFLock = null;
		try {
			String packagename = getPackageName(context);
			mRAFile = new RandomAccessFile("/data/data/"+packagename+"/files/uss.lck", "rw");
			mFChannel = mRAFile.getChannel();
			mFLock = mFChannel.lock();
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "newTgtData(): get file lock.");
		} 
		catch (FileNotFoundException e) {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "newTgtData(): FileNotFoundException failure.");
			e.printStackTrace();
			return "USS-0210";
		} catch (IOException e) {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "newTgtData(): IOException failure.");
			e.printStackTrace();
			return "USS-0210";
		}
		
		tgt = PsPushUserData.getValue(context, "PushUser", "TgtData");
		if(tgt != null)
		{
			String soldtime = null;
			long oldtimet = 0;
			try
			{
				soldtime = PsPushUserData.getValue(context, "PushUser", "TgtDatatime");
				// A missing or non-numeric fetch time releases the lock and returns "USS-0200"
				// without asking the server.
				oldtimet = Long.valueOf(soldtime);
			}
			catch(Exception e)
			{
				try {
					mFLock.release();
					mFChannel.close();
					mRAFile.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				return  "USS-0200";
			}
			Time newtime = new Time();
			newtime.setToNow();
			long curtime = newtime.toMillis(false) / 1000L;
			// A ticket fetched within the last minute is reused
			if((curtime >= oldtimet) && (curtime <= (oldtimet + 60L)))
			{
				if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): cache tgtdata is valid");
				try {
					mFLock.release();
					mFChannel.close();
					mRAFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): Leave get tgt data.");
				return tgt;
			}
		}
		
		if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getTgtData(): cache tgtdata is invalid");

		// After a 0120 error the same request is repeated once; the reply is stored the same way
		// as in getTgtData.
		String returns = PsUserServerRequest.getTgtData(context);
		if (returns.substring(0, 3).equalsIgnoreCase("USS")) {
			if(returns.equalsIgnoreCase("USS-0120"))
			{
				returns = PsUserServerRequest.getTgtData(context);
				if (returns.substring(0, 3).equalsIgnoreCase("USS"))
					tgt = returns;
				else
				{
					Time newtime = new Time();
					newtime.setToNow();
					String[] resultstr = returns.split(":");
					if (resultstr[0] != null && resultstr[1] != null) {
						PsPushUserData.setValue(context, "PushUser", "TgtData", resultstr[0]);
						PsPushUserData.setValue(context, "PushUser", "TgtDatattl",resultstr[1]);
						PsPushUserData.setValue(context, "PushUser", "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000L));
						PsPushUserData.setValue(context, "PushUser", "IsLogon", "1");
						tgt = resultstr[0];
					} else {
						tgt = "USS-0200";
					}
				}
			}
			else
				tgt = returns;
		} else {
			Time newtime = new Time();
			newtime.setToNow();
			String[] resultstr = returns.split(":");
			if (resultstr[0] != null && resultstr[1] != null) {
				PsPushUserData.setValue(context, "PushUser", "TgtData", resultstr[0]);
				PsPushUserData.setValue(context, "PushUser", "TgtDatattl",resultstr[1]);
				PsPushUserData.setValue(context, "PushUser", "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000L));
				PsPushUserData.setValue(context, "PushUser", "IsLogon", "1");
				tgt = resultstr[0];
			} else {
				tgt = "USS-0200";
			}
		}
		try {
			mFLock.release();
			mFChannel.close();
			mRAFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "newTgtData(): Leave new tgt data.");
		return tgt;
	}
	
	/**
	 * Returns the service ticket cached under the key prefix ldap, or a new one from the server.
	 * The keys used are ldap+"st", ldap+"ttl" and ldap+"time".
	 */
	public static String getStData(Context context, String ldap){
		String st = null;
		
		String islogon = PsPushUserData.getValue(context, "PushUser", "IsLogon");
		// A missing or zero IsLogon forces a new login ticket first, and any error from that step
		// is returned as is.
		if(islogon == null || Integer.valueOf(islogon)==0)
		{
			st = newTgtData(context);
			if(st.substring(0, 3).equalsIgnoreCase("USS"))
				return st;
		}
		
		// This method does not take the file lock; the login-ticket steps it calls take the lock
		// themselves.
		st = PsPushUserData.getValue(context, "PushUser", ldap+"st");
		if(st != null)
		{
			String soldtime = PsPushUserData.getValue(context, "PushUser", ldap+"time");
			String soldttl = PsPushUserData.getValue(context, "PushUser", ldap+"ttl");
			// Same one-hour margin as the login ticket: with time 5000 and TTL 7200 the service
			// ticket is reused before second 8600.
			long oldtimet = (Long.valueOf(soldtime) + Long.valueOf(soldttl) - 3600L);
			Time newtime = new Time();
			newtime.setToNow();
			long curtime = newtime.toMillis(false) / 1000L;
			if(curtime < oldtimet)
			{
				if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getStData(): cache stdata is valid");
				return st;
			}
		}
		
		if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getStData(): cache stdata is invalid");

		String returns = PsUserServerRequest.getStData(context,ldap);
		if (returns.substring(0, 3).equalsIgnoreCase("USS")) {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getStData(): Httpget stdata failure");
			// Error 0120 leads to a new login ticket and then one more service request; if the new
			// login ticket fails, its error string is returned.
			if(returns.equalsIgnoreCase("USS-0120"))
			{
				String ret = newTgtData(context);
				if(ret.substring(0, 3).equalsIgnoreCase("USS"))
				{
					st = ret;
				}
				else
				{
					ret = PsUserServerRequest.getStData(context,ldap);
					if(ret.substring(0, 3).equalsIgnoreCase("USS"))
						st = ret;
					else
					{
						Time newtime = new Time();
						newtime.setToNow();
						// A reply is "st:ttl" or, with four fields, "st:ttl:tgt:tgtttl", in which
						// case the login ticket and its time are refreshed from the same reply.
						// IsLogon is not changed here.
						String[] resultstr = ret.split(":");
						PsPushUserData.setValue(context, "PushUser", ldap+"st", resultstr[0]);
						PsPushUserData.setValue(context, "PushUser", ldap+"ttl",resultstr[1]);
						PsPushUserData.setValue(context, "PushUser", ldap+"time", String.valueOf(newtime.toMillis(false) / 1000L));
						if(resultstr.length == 4)
						{
							PsPushUserData.setValue(context, "PushUser", "TgtData", resultstr[2]);
							PsPushUserData.setValue(context, "PushUser", "TgtDatattl", resultstr[3]);
							PsPushUserData.setValue(context, "PushUser", "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000L));
						}
						st = resultstr[0];
					}
				}
			}
			else
				st = returns;
		} else {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getStData(): Httpget stdata success");

			Time newtime = new Time();
			newtime.setToNow();
			// Successful first reply, stored exactly as in the retry branch.
			String[] resultstr = returns.split(":");
			PsPushUserData.setValue(context, "PushUser", ldap+"st", resultstr[0]);
			PsPushUserData.setValue(context, "PushUser", ldap+"ttl",resultstr[1]);
			PsPushUserData.setValue(context, "PushUser", ldap+"time", String.valueOf(newtime.toMillis(false) / 1000L));
			if(resultstr.length == 4)
			{
				PsPushUserData.setValue(context, "PushUser", "TgtData", resultstr[2]);
				PsPushUserData.setValue(context, "PushUser", "TgtDatattl", resultstr[3]);
				PsPushUserData.setValue(context, "PushUser", "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000L));
			}
			st = resultstr[0];
		}
		return st;
	}
	
	/**
	 * Same as getStData except that it skips the cache check and always asks the server for a new
	 * service ticket.
	 */
	public static String newStData(Context context, String ldap){
		String st = null;
		
		String islogon = PsPushUserData.getValue(context, "PushUser", "IsLogon");
		if(islogon == null || Integer.valueOf(islogon)==0)
		{
			st = newTgtData(context);
			if(st.substring(0, 3).equalsIgnoreCase("USS"))
				return st;
		}
		
		String returns = PsUserServerRequest.getStData(context,ldap);
		if (returns.substring(0, 3).equalsIgnoreCase("USS")) {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getStData(): Httpget stdata failure");
			if(returns.equalsIgnoreCase("USS-0120"))
			{
				// If the new login ticket fails, st keeps its error string and is returned without
				// retrying the service request.
				st = newTgtData(context);
				if(!st.substring(0, 3).equalsIgnoreCase("USS"))
				{
					String ret = PsUserServerRequest.getStData(context,ldap);
					if(ret.substring(0, 3).equalsIgnoreCase("USS"))
						st = ret;
					else
					{
						Time newtime = new Time();
						newtime.setToNow();
						String[] resultstr = ret.split(":");
						PsPushUserData.setValue(context, "PushUser", ldap+"st", resultstr[0]);
						PsPushUserData.setValue(context, "PushUser", ldap+"ttl",resultstr[1]);
						PsPushUserData.setValue(context, "PushUser", ldap+"time", String.valueOf(newtime.toMillis(false) / 1000L));
						if(resultstr.length == 4)
						{
							PsPushUserData.setValue(context, "PushUser", "TgtData", resultstr[2]);
							PsPushUserData.setValue(context, "PushUser", "TgtDatattl", resultstr[3]);
							PsPushUserData.setValue(context, "PushUser", "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000L));
						}
						st = resultstr[0];
					}
				}
			}
			else
				st = returns;
		} else {
			if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getStData(): Httpget stdata success");
			Time newtime = new Time();
			newtime.setToNow();
			String[] resultstr = returns.split(":");
			PsPushUserData.setValue(context, "PushUser", ldap+"st", resultstr[0]);
			PsPushUserData.setValue(context, "PushUser", ldap+"ttl",resultstr[1]);
			PsPushUserData.setValue(context, "PushUser", ldap+"time", String.valueOf(newtime.toMillis(false) / 1000L));
			if(resultstr.length == 4)
			{
				PsPushUserData.setValue(context, "PushUser", "TgtData", resultstr[2]);
				PsPushUserData.setValue(context, "PushUser", "TgtDatattl", resultstr[3]);
				PsPushUserData.setValue(context, "PushUser", "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000L));
			}
			st = resultstr[0];
		}
		return st;
	}
	
	/**
	 * Refreshes the service tickets for four fixed services one after another through the
	 * cache-aware getStData; their results and errors are discarded.
	 */
	public static void updateStData(Context context)
	{
		PsUserServerToolkit.getStData(context, "pushservice.svc.example");
		PsUserServerToolkit.getStData(context, "pushcontent.svc.example");
		PsUserServerToolkit.getStData(context, "pushmail.svc.example");
		PsUserServerToolkit.getStData(context, "les.svc.example");
	}

	
	// Uses the settings app's data directory when it is installed, otherwise the push engine's
	private static String getPackageName(Context context) {
        // Gets every installed package so it can look for the user-settings package.
        List<PackageInfo> apps = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_SIGNATURES);
		boolean isPaymentExist = false;
		for (Iterator<PackageInfo> iter = apps.iterator(); iter.hasNext();) {
			PackageInfo packageinfo = iter.next();
			String packageName = packageinfo.packageName;
			// Any match sets the flag, and nothing in the loop clears it again, so the result
			// depends only on whether the package is present.
			if (packageName.equals(LENOVO_USER)) {
				isPaymentExist = true;
			} else if (packageName.equals(LENOVO_USER)) {
				isPaymentExist = false;
			}
		}
		// Choosing the package picks the directory /data/data/<package>/files/ where uss.lck
		// lives, so every caller in the same setup shares one lock.
		String packageName = "";
		if (isPaymentExist) {
			packageName = LENOVO_USER;
		} else {
			packageName = PUSH_ENGINE;
		}
		return packageName;
	}
}
