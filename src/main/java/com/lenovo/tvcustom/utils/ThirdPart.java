/*
 * Looks up the account name for a session ticket with an HTTP GET on a background thread and
 * reports the outcome through OnAuthenListener. The worker thread builds the URL from a queried
 * server base and sends it through one shared static request object. It then turns the reply into
 * either the username text or an error string, using two pull-parser helpers that each return the
 * text of the first element with a given tag. The listener is called on the worker thread, not on
 * the caller's thread.
 */
package com.lenovo.tvcustom.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.lenovo.leos.push.PsPushHttpRequest;
import com.lenovo.leos.push.PsPushHttpReturn;
import com.lenovo.leos.push.PsServerInfo;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class ThirdPart {

	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	/**
	 * A single instance shared by every thread that getLenovoAccount starts.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);

	public interface OnAuthenListener {
		void onFinished(boolean result, String msg);
	}

	/**
	 * Returns at once; st and rid are appended to the query string exactly as given, without
	 * encoding.
	 */
	public static void getLenovoAccount(final Context context, final String st,
			final String rid, final OnAuthenListener callback) {
		final OnAuthenListener fcallback = callback;
		final Context mContext = context;
		final String mSt = st;
		final String mRid = rid;
		new Thread() {
			@Override
			public void run() {
				final String url = PsServerInfo.queryServerUrl(mContext, "uss")
						+ "interserver/authen/1.2/getaccountid" + "?lpsust="
						+ mSt + "&realm=" + mRid;
				try {
					PsPushHttpReturn ret = mRequest.executeHttpGet(mContext,
							url);
					// Status 200 reports true with the Username text as msg, which is null if the
					// body has no such element or fails to parse.
					if (ret.code == 200) {
						String result = getAccountFromXML(ret.body);
						fcallback.onFinished(true, result);
					} else if (ret.code / 100 == 4) {
						String result = getErrorFromXML(ret.body);
						if ("USS-0540".equals(result)) {
							fcallback.onFinished(false, "USS-0540");
						} else if("USS-0121".equals(result)){
							fcallback.onFinished(false, "USS-0121");
						} else {
							fcallback.onFinished(false, ""+ret.code);
						}
					} else if(ret.code == -1) {
						fcallback.onFinished(false, "USS-0-1");
					} else{
						fcallback.onFinished(false, ""+ret.code);
					}
				} catch (final Exception e) {
					Log.i("getLenovoAccount", e.toString());
					fcallback.onFinished(false, "USS-0-1");
					return;
				}
			}
		}.start();
	}

	/**
	 * Returns the text of the first Username start tag, or null when there is none or parsing
	 * throws.
	 */
	private static String getAccountFromXML(String xml) {
		XmlPullParser parser = null;
		String data = null;
		StringReader strReader = null;

		strReader = new StringReader(xml);
		parser = Xml.newPullParser();
		try {
			parser.setInput(strReader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("Username")) {
						data = parser.nextText();
						return data;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Same scan as getAccountFromXML, but for the first Code tag, returning null if absent or on a
	 * parse error.
	 */
	private static String getErrorFromXML(String xml) {
		XmlPullParser parser = null;
		String data = null;
		StringReader strReader = null;

		strReader = new StringReader(xml);
		parser = Xml.newPullParser();
		try {
			parser.setInput(strReader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("Code")) {
						data = parser.nextText();
						return data;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
}
