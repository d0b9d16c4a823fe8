/*
 * Runs order creation and payment verification against a payment server on background threads, and
 * hands each outcome to an IPayObserver as a single string. Both entry points first check for an
 * auth token and build a URL from the server address, language and token. They then register
 * device info to obtain a clientid before the main GET. Order replies are Base64-decoded XML whose
 * Body is returned when Flag is "T"; verification replies are flattened into name=value pairs.
 * Failures map to the fixed strings "LPW-0001", "LPW-0002" and "LPW-0003". Every HTTP call shares
 * the one static PsPushHttpRequest.
 */
package com.lenovo.leos.pay;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;

import com.lenovo.leos.push.PsAuthenServiceL;
import com.lenovo.leos.push.PsDeviceInfo;
import com.lenovo.leos.push.PsPushHttpRequest;
import com.lenovo.leos.push.PsPushHttpReturn;
import com.lenovo.leos.push.PsServerInfo;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class InternalPayService {
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	private static final String RID = "appstore.lps.lenovo.com";
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
	private static final String TAG = "PK_PAYMENT";
	
	/**
	 * RegisterclientInfo performs the same "rapp001" lookup inline.
	 */
	private static String getServiceUril(Context context){
		return PsServerInfo.queryServerUrl(context, "rapp001");
	}

	
	/**
	 * 创建支付订单
	 * @param context 上下文
	 * @param paramString 请求字符串
	 * @param resultInfo1 请求结果
	 * @throws RemoteException
	 */
	public static void createOrder(final Context context, final String paramString,
	final IPayObserver resultInfo1) throws RemoteException {
		// The method returns immediately; the result only ever arrives through returnResult.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "start IInternalPayService.createOrder()");
				// get ust
				String sUst = PsAuthenServiceL.getStData(context, RID, true);
				// A null token from the true-flag lookup ends the attempt with "LPW-0002" before
				// any network call.
				if(sUst == null ){
					returnResult(resultInfo1, "LPW-0002");
					return;
				}
				
				String createOrderrel="";
				// A "packagename" substring anywhere in paramString, values included, selects the
				// appinternalpay endpoint with an explicit utf-8 charset; otherwise apppay is
				// used.
				if(paramString.contains("packagename")) {
					createOrderrel = sendcreateOrder(context, getServiceUril(context)
							+ "ams/3.0/appinternalpay.do?"
							+ "lang=" + PsDeviceInfo.getLanguage(context) 
							+ "&lpsust=" + PsAuthenServiceL.getStData(context, RID, false)
							+ "&input_charset=utf-8",
							context,paramString);
				} else {
					createOrderrel = sendcreateOrder(context, getServiceUril(context)
							+ "ams/3.0/apppay.do?"
							+ "lang=" + PsDeviceInfo.getLanguage(context) 
							+ "&lpsust=" + PsAuthenServiceL.getStData(context, RID, false),
							context,paramString);
				}
				
				Log.i(TAG, "InternalPay createOrder return: "+createOrderrel);
				// A null reply (failed registration or an exception in sendcreateOrder) and a body
				// whose first three characters match "ams" ignoring case are both reported as
				// "LPW-0001".
				if ((createOrderrel != null)
						&& !createOrderrel.regionMatches(true, 0, "ams", 0, 3)){
					
					// parserXml returns an empty map on bad XML, so a garbled reply lands in
					// "LPW-0003" rather than throwing.
					HashMap bodyMap = parserXml(parserBase64(createOrderrel));
					if(bodyMap != null && "T".equals(bodyMap.get("Flag")) && bodyMap.get("Body") != null){
						returnResult(resultInfo1, bodyMap.get("Body").toString());
					} else {
						returnResult(resultInfo1, "LPW-0003");
					}
				} else {
					returnResult(resultInfo1, "LPW-0001");
				}
				
			}
		});
		thread.start();
	}

	/**
	 * 查询支付结果
	 * @param context 上下文
	 * @param paramString 支付请求字符串
	 * @param resultInfo1 返回结果
	 * @throws RemoteException
	 */
	public static void queryPayInfo(final Context context, final String paramString,
	final IPayObserver resultInfo1) throws RemoteException {
		
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "start IInternalPayService.queryPayInfo()");
				Log.i(TAG, "paramString="+paramString);
				
				// get ust
				if (PsAuthenServiceL.getStData(context, RID, false) == null) {
					returnResult(resultInfo1, "LPW-0002");
					return;
				}
	
				String createOrderrel="";
				if(paramString.contains("packagename")) {
					createOrderrel = sendQueryPayInfo(
							context,
							getServiceUril(context)
									+ "ams/3.0/appinternalpayverify.do?"
									+ "lang=" + PsDeviceInfo.getLanguage(context) 
									+ "&lpsust=" + PsAuthenServiceL.getStData(context, RID, false),
							context,paramString);
				} else {
					createOrderrel = sendQueryPayInfo(
							context,
							getServiceUril(context)
									+ "ams/3.0/apppayverify.do?"
									+ "lang=" + PsDeviceInfo.getLanguage(context) 
									+ "&lpsust=" + PsAuthenServiceL.getStData(context, RID, false),
							context,paramString);
				}
				Log.i(TAG, "InternalPay queryPayInfo return: "+createOrderrel);
				// Any non-null flattened string, even an empty one, is passed through unchanged.
				if (createOrderrel != null) {
					returnResult(resultInfo1, createOrderrel);
				} else {
					returnResult(resultInfo1, "LPW-0001");
				}
			}
		});
		thread.start();
	}
	
	/**
	 * The lock only covers starting the thread. Each result is delivered on its own new thread, so
	 * two deliveries have no guaranteed order, and exceptions from payResult are only logged. A
	 * null observer drops the result.
	 */
	public synchronized static void returnResult(final IPayObserver resultInfo, final String paramString){
		Log.i(TAG, "start IInternalPayService.returnResult()");
		if (resultInfo != null) {
			new Thread() {
				@Override
				public void run() {
					try {
						resultInfo.payResult(paramString);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}

				}

			}.start();

		}
	}
	
	/**
	 * 获取客户端信息
	 * 
	 * @param context
	 *            上下文
	 */
	private static String GetclientInfo(Context context) {
		// Each field is URL-encoded as UTF-8 and joined with "&". If any getter or encode call
		// throws, appending stops and the fields gathered so far are returned.
		StringBuffer clientInfo = new StringBuffer();
		try {
			clientInfo.append("dv="
					+ URLEncoder.encode(PsDeviceInfo.getDeviceVendor(context),
							"UTF-8") + "&");
			clientInfo.append("db="
					+ URLEncoder.encode(PsDeviceInfo.getDeviceBrand(context),
							"UTF-8") + "&");
			clientInfo.append("dm="
					+ URLEncoder.encode(PsDeviceInfo.getDeviceModel(context),
							"UTF-8") + "&");
			clientInfo.append("l="
					+ URLEncoder.encode(PsDeviceInfo.getLanguage(context), "UTF-8") + "&");
			clientInfo.append("os="
					+ URLEncoder.encode(PsDeviceInfo.getOsName(context), "UTF-8") + "&");
			clientInfo.append("ov="
					+ URLEncoder.encode(PsDeviceInfo.getOsVersion(context),
							"UTF-8") + "&");
			clientInfo.append("ol="
					+ URLEncoder.encode(PsDeviceInfo.getOsSdkVersion(context),
							"UTF-8") + "&");
			clientInfo.append("r="
					+ URLEncoder.encode(PsDeviceInfo.getResolution(context),
							"UTF-8") + "&");
			clientInfo.append("dit="
					+ URLEncoder.encode(PsDeviceInfo.getDeviceidType(context), "UTF-8") + "&");
			clientInfo.append("di="
					+ URLEncoder.encode(PsDeviceInfo.getDeviceId(context),
							"UTF-8") + "&");
			clientInfo.append("cv="
					+ URLEncoder.encode(PsDeviceInfo.getAppstoreVersion(context), "UTF-8") + "&");
			clientInfo.append("s="
					+ URLEncoder.encode(PsDeviceInfo.getSource(context),
							"UTF-8"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientInfo.toString();

	}

	/**
	 * 注册设备
	 * 
	 * @param context
	 *            上下文
	 */
	private static String RegisterclientInfo(Context context, String sendclientInfo) {
		Log.i(TAG, "sendclientInfo="+sendclientInfo);
		// "error" is the sentinel that callers test case-insensitively. It is replaced only by a
		// 200 reply whose "error" key is absent or JSON null.
		String clientid = "error";
		try {
			String Url = PsServerInfo.queryServerUrl(context, "rapp001") + "ams/3.0/registclientinfo.do?" + sendclientInfo;
			PsPushHttpReturn ret = mRequest.executeHttpGet(context, Url);
			if (ret.code == HttpURLConnection.HTTP_OK) {
				JSONObject response = new JSONObject(ret.body);
				if (response.isNull("error")) {
					clientid = response.getString("clientid");
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return clientid;
	}

	/**
	 * 发送订单请求
	 * 
	 * @param context
	 *            上下文
	 * @param urlData
	 *            请求地址
	 * @param paramString
	 *            请求数据
	 * @return 返回http请求结果
	 */
	private static String sendcreateOrder(Context context, String urlData, Context context1, String paramString) {
		PsPushHttpReturn ret;
		String rel = null;
		try {
			String clientinfo = GetclientInfo(context);
			// The same variable first holds the device query string, then the clientid returned
			// for it.
			clientinfo = RegisterclientInfo(context, clientinfo);
			if(!"error".equalsIgnoreCase(clientinfo)) {
				// paramString is appended without encoding, after urlData and before clientid.
				String Url =urlData+"&" +paramString+"&clientid="+clientinfo;
				ret = mRequest.executeHttpGet(context, Url);
				rel = ret.body;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return rel;
	}
	
	private static String sendQueryPayInfo(Context context, String urlData, Context context1, String paramString) {
		PsPushHttpReturn ret;
		String rel = null;
		try {
			String clientinfo = GetclientInfo(context);
			clientinfo = RegisterclientInfo(context, clientinfo);
			if(!"error".equalsIgnoreCase(clientinfo)) {
				String Url =urlData+"&" +paramString+"&clientid="+clientinfo;
				ret = mRequest.executeHttpGet(context, Url);
			    Log.i(TAG, "InternalPay queryPayInfo return XML: "+ret.body);
				// The raw body is logged, then the response reader is flattened by parserRet.
				rel = parserRet(ret.reader);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return rel;
	}
	
	/**
	 * Each start tag appends "name=text&" via nextText. nextText leaves the parser on that
	 * element's end tag, which the following next() steps past. The END_TAG branch therefore sees
	 * only end tags not consumed this way, and there it drops the trailing "&" and returns early.
	 * An exception, such as nextText on an element with child elements, returns whatever was built
	 * so far.
	 */
	public static String parserRet(Reader xml) {
		StringBuffer sb = new StringBuffer();
		String rel = "";
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(xml);
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String nodename = pullParser.getName();
					sb.append(nodename+"=").
					   append(pullParser.nextText()+"&");
					break;
				case XmlPullParser.END_TAG:
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
						rel = sb.toString();
						return rel;
					}
					break;
				}
				event = pullParser.next();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return sb.toString();
	}

	/**
	 * Only Flag, ResultCode, Body, Detail and Sign are kept, and a repeated tag overwrites the
	 * earlier value. A null input makes StringReader throw inside the try, giving an empty map.
	 */
	public static HashMap parserXml(String xml) {
		HashMap map = new HashMap();
		try {
			StringReader reader = new StringReader(xml);
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(reader);
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if("Flag".equals(pullParser.getName())
					  || "ResultCode".equals(pullParser.getName())
					  || "Body".equals(pullParser.getName())
					  || "Detail".equals(pullParser.getName())
					  || "Sign".equals(pullParser.getName())){
						map.put(pullParser.getName(),pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = pullParser.next();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return map;
	}
	
	/**
	 * The decoded bytes become a String in the platform default charset. Null is returned only
	 * when the UTF-8 encoding step throws.
	 */
	public static String parserBase64(String xml) {
		String rel = null;
		try {
			rel = new String(Base64.decode(xml.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString());
		}
		return rel;
	}
}
