/*
 * Sends HTTP GET and POST requests over HttpURLConnection and returns the body in a Response,
 * decoding gzip, reusing cached content on 304 and following redirects by hand. A static
 * initializer installs a process-wide default TLS socket factory built on the platform trust
 * manager, plus an SslHostnameVerifier. getRequest and postRequest reset the per-instance redirect
 * counter and hand off to executeGet or executePost. Those methods call themselves on 301/302 up
 * to maxRedirects times, and on any other 3xx they retry once with the connection's own redirect
 * following. redirectCount and responseHeaders are instance fields, so concurrent calls on one
 * instance would overwrite each other's state.
 */
package com.letv.coresdk.http;

import com.letv.core.utils.IOUtils;
import com.letv.coresdk.http.bean.RespondCodeException;
import com.letv.coresdk.utils.IpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HttpURLConnection实现get和post请求
 */
public class HttpRequester {

	// 该次请求得到的响应头
	private Map<String, List<String>> responseHeaders;

	static {
		// 使用系统默认的信任管理器初始化默认的SSL配置
		SSLContext sc;
		// If setup fails, the exception is only printed and whatever default socket factory and
		// verifier were already in place stay in use. An IllegalStateException from
		// getDefaultTrustManager is caught below, but its AssertionError is not and would
		// propagate out of class initialisation.
		try {
			sc = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered.
			sc.init(null, new TrustManager[] { getDefaultTrustManager() }, new SecureRandom());
			// These setters change the defaults for every HttpsURLConnection created later in the
			// process, not only for connections opened by this class.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new SslHostnameVerifier());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取系统默认的X509TrustManager的实例
	 * 
	 * @return 默认的X509TrustManager
	 */
	private static X509TrustManager getDefaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory fall back to the platform's default trusted
			// certificates.
			factory.init((KeyStore) null);
			TrustManager[] trustManagers = factory.getTrustManagers();
			// Only a single X509TrustManager is accepted; zero managers, several managers, or a
			// different type all end in IllegalStateException.
			if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
			}
			return (X509TrustManager) trustManagers[0];
		} catch (GeneralSecurityException e) {
			// Turns the checked GeneralSecurityException into an unchecked error, so callers need
			// no catch.
			throw new AssertionError();
		}
	}

	/**
	 * Defaults to 0, so until setMaxRedirects is called no 301/302 is followed: with redirectCount
	 * 0, the check 0 < 0 fails and the request ends in RespondCodeException.
	 */
	private int maxRedirects;
	/**
	 * Reset by postRequest and getRequest, so maxRedirects limits the redirects followed for each
	 * request.
	 */
	private int redirectCount;

	/**
	 * 最多重定向次数
	 * 
	 * @param maxRedirects
	 */
	public void setMaxRedirects(int maxRedirects) {
		this.maxRedirects = maxRedirects;
	}

	/**
	 * 执行post请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param proxy
	 *            代理
	 * @param fastTimeout
	 *            读超时
	 * @param timeout
	 *            连接超时
	 * @param isGzip
	 *            是否压缩数据
	 * @param headers
	 *            额外添加的头
	 * @param cookie
	 *            cookie
	 * @param lastModified
	 *            缓存的数据，304时作为返回内容
	 * @param tryCount
	 *            重试次数
	 * @param ip
	 *            指定的ip
	 * @param userAgent
	 *            User-Agent
	 * @return 响应结果
	 * @throws IOException
	 */
	public Response postRequest(String url, String params, Proxy proxy, int fastTimeout, int timeout, boolean isGzip,
			HashMap<String, String> headers, String cookie, String lastModified, int tryCount, String ip,
			String userAgent) throws IOException {
		redirectCount = 0;
		// Starts with useFollow and ignoreDecode both false: the first attempt appends
		// __retry/__ip and handles redirects manually.
		return executePost(url, params, proxy, fastTimeout, timeout, isGzip, headers, cookie, lastModified, tryCount, ip, false, false, userAgent);
	}

	/**
	 * 执行get请求
	 * 
	 * @param url
	 *            请求地址
	 * @param proxy
	 *            代理
	 * @param fastTimeout
	 *            读超时
	 * @param timeout
	 *            连接超时
	 * @param isGzip
	 *            是否压缩数据
	 * @param headers
	 *            额外添加的头
	 * @param cookie
	 *            cookie
	 * @param lastModified
	 *            缓存的数据，304时作为返回内容
	 * @param tryCount
	 *            重试次数
	 * @param ip
	 *            指定的ip
	 * @param userAgent
	 *            User-Agent
	 * @return 响应结果
	 * @throws IOException
	 */
	public Response getRequest(String url, Proxy proxy, int fastTimeout, int timeout, boolean isGzip, HashMap<String, String> headers, String cookie, String lastModified, int tryCount, String ip, String userAgent)
			throws IOException {
		redirectCount = 0;
		return executeGet(url, proxy, fastTimeout, timeout, isGzip, headers, cookie, lastModified, tryCount, ip, false, false, userAgent);
	}

	/**
	 * 执行post请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param proxy
	 *            代理
	 * @param fastTimeout
	 *            读超时
	 * @param timeout
	 *            连接超时
	 * @param isGzip
	 *            是否压缩数据
	 * @param headers
	 *            额外添加的头
	 * @param cookie
	 *            cookie
	 * @param lastModified
	 *            缓存的数据，304时作为返回内容
	 * @param tryCount
	 *            重试次数
	 * @param ip
	 *            指定的ip
	 * @param useFollow
	 *            遇到其他3xx响应时是否直接报错，否则重新请求一次
	 * @param ignoreDecode
	 *            是否不再给url添加__retry和__ip参数
	 * @param userAgent
	 *            未使用，只传给重新发起的请求
	 * @return 响应结果
	 * @throws IOException
	 */
	private Response executePost(String url, String params, Proxy proxy, int fastTimeout, int timeout, boolean isGzip, HashMap<String, String> headers, String cookie, String lastModified, int tryCount, String ip,
			boolean useFollow, boolean ignoreDecode, String userAgent) throws IOException {

		HttpURLConnection conn = null;
		InputStream inStream = null;
		int responseCode = 0;
		boolean error = false;
		boolean isNotModified = false;
		// Starts as the cached value, so on a 304 with a cache this string is returned unchanged.
		String content = lastModified;
		String lastModifiedHeader = null;

		try {
			// 组装url
			String requestUrl = buildUrl(url, tryCount, ip, ignoreDecode);

			// The URL object is kept because a redirect Location is resolved against it.
			URL console = new URL(requestUrl);
			if (proxy != null) {
				conn = (HttpURLConnection) console.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) console.openConnection();
			}
			// 是否压缩
			if (isGzip) {
				conn.addRequestProperty("Accept-Encoding", "gzip");
			}
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Close");
			// addRequestProperty appends, so a caller-supplied Charset or Connection header is
			// added as a second value next to the ones just set.
			addHeaders(conn, headers);
			setCookieHeader(conn, cookie);
			conn.setRequestMethod("POST");
			// As for GET: only the retry below lets HttpURLConnection follow redirects itself.
			conn.setInstanceFollowRedirects(useFollow);
			conn.setReadTimeout(fastTimeout);
			conn.setConnectTimeout(timeout);
			// Output must be enabled before connect, otherwise getOutputStream below would fail.
			conn.setDoOutput(true);
			conn.connect();
			// 打印调试日志
			String consoleUrl = url;
			if (tryCount <= 0) {
				consoleUrl = consoleUrl + "?" + params;
			} else {
				consoleUrl = consoleUrl + "?" + params + "&__retry=" + tryCount;
			}
			if (null != ip && ip.length() > 0) {
				consoleUrl = consoleUrl + "&__ip=" + ip;
			}
			HttpLog.log("POST  " + consoleUrl);

			conn.getOutputStream().write(params.getBytes("UTF-8"));

			// Reading the status code finishes sending the request and waits for the response
			// headers.
			responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				inStream = conn.getInputStream();
				// The stream is wrapped only when the server declares gzip; isGzip alone just asks
				// for it.
				if (conn.getHeaderField("Content-Encoding") != null && conn.getHeaderField("Content-Encoding").contains("gzip")) {
					inStream = new GZIPInputStream(inStream);
				}
				// Last-Modified is captured only on 200, so a 304 Response carries null here.
				lastModifiedHeader = conn.getHeaderField("Last-Modified");
			} else if (responseCode >= 300 && responseCode < 400) {
				// 重定向
				HttpLog.log("redirect: responseCode is " + responseCode + ", directCount = " + redirectCount + ", totalRedirectCount = " + maxRedirects);
				if (responseCode == 302 || responseCode == 301) {
					if (redirectCount < maxRedirects) {
						// 重定向请求
						redirectCount++;
						// A relative Location is resolved against the url just requested.
						String newUrl = new URL(console, conn.getHeaderField("Location")).toString();
						HttpLog.log("oldUrl = " + requestUrl + "newUrl = " + newUrl);
						// Closed before recursing because the nested call opens its own
						// connection; the finally block disconnects it again.
						closeQuietly(conn, null);
						// Computed before Host may be removed below, so for an IP url it still
						// reflects the caller's Host header.
						String oldHost = getRequestHost(requestUrl, headers);
						// 判断新的地址是否是ip地址
						if (!IpUtils.isWithIpDomain(newUrl)) {
							// 不是ip，则去掉header里面的Host
							HttpLog.log("newUrl is not ip redirect");
							if (null != headers) {
								// This removes the entry from the caller's own map, so the change
								// is visible to the caller after the call returns.
								headers.remove("Host");
							}
						}
						HashMap<String, String> redirectHeaders = headers;
						String redirectCookie = cookie;
						String newHost = getRequestHost(newUrl, headers);
						if (oldHost == null || newHost == null || !oldHost.equalsIgnoreCase(newHost)) {
							// 跨域重定向时不携带cookie和额外的头
							redirectHeaders = null;
							redirectCookie = null;
						}

						// Passes ignoreDecode true because newUrl comes from a url that already
						// had __retry/__ip added. redirectCount is not reset, so the limit covers
						// the whole chain.
						return executePost(newUrl, params, proxy, fastTimeout, timeout, isGzip, redirectHeaders, redirectCookie, lastModified, tryCount, ip, useFollow, true, userAgent);
					} else {
						// 错误请求，重定向次数已完
						HttpLog.log("error: redirect count is exceed max count");
						error = true;
					}
				} else if (responseCode == 304) { // 数据没有更新
					HttpLog.log("304: server no new data, will use cached data");
					if (lastModified != null) {
						isNotModified = true;
					} else {
						// 本地没有缓存数据
						HttpLog.log("error: no cache data");
						error = true;
					}
				} else {
					// Reached for any other 3xx, such as 303 or 307. The first time, the original
					// url is retried with useFollow true; if that retry again returns such a code,
					// it fails here.
					if (useFollow) {
						HttpLog.log("error: unexpected responseCode: " + responseCode);
						error = true;
					} else {
						HttpLog.log("will use followRedirects re request");
						// 关闭当前连接后重新请求一次
						closeQuietly(conn, null);
						// Rebuilds the url from the original with ignoreDecode false;
						// redirectCount carries over.
						return executePost(url, params, proxy, fastTimeout, timeout, isGzip, headers, cookie, lastModified, tryCount, ip, true, false, userAgent);
					}
				}
			} else {
				// Any code outside 200 and 3xx, for example 404 or 500, is treated as an error.
				error = true;
			}

			if (error) {
				// 获取错误流
				if (HttpDebugFlags.debugErrorLog) {
					inStream = conn.getErrorStream();
					String errorContent = readStream(inStream);
					HttpLog.logError(errorContent);
				}
				throw new RespondCodeException(responseCode, "responseCode is not 200, responseCode = " + responseCode);
			}
			// 读取和解析数据
			if (!isNotModified) {
				// 如果不需要使用缓存
				content = readStream(inStream);
			}
			if (HttpDebugFlags.debugResponseLog) {
				HttpLog.log(content);
			}

			// Updated only on success; after an exception the field still holds the headers of the
			// previous successful request.
			responseHeaders = conn.getHeaderFields();

			return new Response(content, lastModifiedHeader, isNotModified);
		} finally {
			// Runs even after a nested call has returned its Response, closing this level's stream
			// and connection.
			closeQuietly(conn, inStream);
		}
	}

	/**
	 * 执行get请求
	 * 
	 * @param url
	 *            请求地址
	 * @param proxy
	 *            代理
	 * @param fastTimeout
	 *            读超时
	 * @param timeout
	 *            连接超时
	 * @param isGzip
	 *            是否压缩数据
	 * @param headers
	 *            额外添加的头
	 * @param cookie
	 *            cookie
	 * @param lastModified
	 *            缓存的数据，304时作为返回内容
	 * @param tryCount
	 *            重试次数
	 * @param ip
	 *            指定的ip
	 * @param useFollow
	 *            是否使用httpConnection自带的重定向
	 * @param ignoreDecode
	 *            是否不再给url添加__retry和__ip参数
	 * @param userAgent
	 *            User-Agent
	 * @return 响应结果
	 * @throws IOException
	 */
	private Response executeGet(String url, Proxy proxy, int fastTimeout, int timeout, boolean isGzip, HashMap<String, String> headers, String cookie, String lastModified, int tryCount, String ip,
			boolean useFollow, boolean ignoreDecode, String userAgent) throws IOException {

		HttpURLConnection conn = null;
		InputStream inStream = null;
		int responseCode = 0;
		boolean error = false;
		boolean isNotModified = false;
		String content = lastModified;
		String lastModifiedHeader = null;

		try {
			// 组装url
			String requestUrl = buildUrl(url, tryCount, ip, ignoreDecode);

			// Unlike POST, the log shows the real request url, including any appended
			// __retry/__ip.
			HttpLog.log("GET  " + requestUrl);
			URL console = new URL(requestUrl);
			if (proxy != null) {
				conn = (HttpURLConnection) console.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) console.openConnection();
			}

			// 是否压缩
			if (isGzip) {
				conn.addRequestProperty("Accept-Encoding", "gzip");
			}
			addHeaders(conn, headers);
			setCookieHeader(conn, cookie);
			// Only GET sends userAgent; a null value leaves the connection's default User-Agent in
			// place.
			if (null != userAgent) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			conn.setInstanceFollowRedirects(useFollow);
			// Set after addHeaders, so this replaces any Connection value the caller supplied.
			conn.setRequestProperty("Connection", "Close");
			conn.setRequestMethod("GET");
			conn.setReadTimeout(fastTimeout);
			conn.setConnectTimeout(timeout);
			conn.connect();

			responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				inStream = conn.getInputStream();
				if (conn.getHeaderField("Content-Encoding") != null && conn.getHeaderField("Content-Encoding").contains("gzip")) {
					inStream = new GZIPInputStream(inStream);
				}
				lastModifiedHeader = conn.getHeaderField("Last-Modified");
			} else if (responseCode >= 300 && responseCode < 400) {
				// 重定向
				HttpLog.log("redirect: responseCode is " + responseCode + ", directCount = " + redirectCount + ", totalRedirectCount = " + maxRedirects);
				if (responseCode == 302 || responseCode == 301) {
					if (redirectCount < maxRedirects) {
						// 重定向请求
						redirectCount++;
						// A relative Location is resolved against the url just requested.
						String newUrl = new URL(console, conn.getHeaderField("Location")).toString();
						HttpLog.log("oldUrl = " + requestUrl + "\nnewUrl = " + newUrl);

						closeQuietly(conn, null);

						String oldHost = getRequestHost(requestUrl, headers);
						// 判断新的地址是否是ip地址
						if (!IpUtils.isWithIpDomain(newUrl)) {
							// 不是ip，则去掉header里面的Host
							HttpLog.log("newUrl is not ip redirect");
							if (null != headers) {
								headers.remove("Host");
							}
						}
						HashMap<String, String> redirectHeaders = headers;
						String redirectCookie = cookie;
						String newHost = getRequestHost(newUrl, headers);
						if (oldHost == null || newHost == null || !oldHost.equalsIgnoreCase(newHost)) {
							// 跨域重定向时不携带cookie和额外的头
							redirectHeaders = null;
							redirectCookie = null;
						}

						// Same host check and counter rules as the POST redirect path; useFollow
						// is passed through unchanged.
						return executeGet(newUrl, proxy, fastTimeout, timeout, isGzip, redirectHeaders, redirectCookie, lastModified, tryCount, ip, useFollow, true, userAgent);
					} else {
						// 错误请求，重定向次数已完
						HttpLog.log("error: redirect count is exceed max count");
						error = true;
					}
				} else if (responseCode == 304) { // 数据没有更新
					HttpLog.log("304: server no new data, will use cached data");
					if (lastModified != null) {
						isNotModified = true;
					} else {
						// 本地没有缓存数据
						HttpLog.log("error: no cache data");
						error = true;
					}
				} else {
					if (useFollow) {
						HttpLog.log("error: unexpected responseCode: " + responseCode);
						error = true;
					} else {
						HttpLog.log("will use followRedirects re request");
						// 关闭当前连接后使用httpConnection自带的重定向重新请求
						closeQuietly(conn, null);
						// Lets HttpURLConnection follow this redirect itself; a second unexpected
						// 3xx then ends in an error.
						return executeGet(url, proxy, fastTimeout, timeout, isGzip, headers, cookie, lastModified, tryCount, ip, true, false, userAgent);
					}
				}
			} else {
				error = true;
			}

			if (error) {
				// 获取错误流
				if (HttpDebugFlags.debugErrorLog) {
					inStream = conn.getErrorStream();
					String errorContent = readStream(inStream);
					HttpLog.logError(errorContent);
				}
				throw new RespondCodeException(responseCode, "responseCode is not 200, responseCode = " + responseCode);
			}
			// 读取和解析数据
			if (!isNotModified) {
				// 如果不需要使用缓存
				content = readStream(inStream);
			}
			if (HttpDebugFlags.debugResponseLog) {
				HttpLog.log(content);
			}

			// Stored only on success, as in executePost.
			responseHeaders = conn.getHeaderFields();
			return new Response(content, lastModifiedHeader, isNotModified);
		} finally {
			closeQuietly(conn, inStream);
		}
	}

	/**
	 * 根据InputStream解析数据
	 * 
	 * @param inStream
	 * @return 读取到的内容，inStream为null时返回null
	 * @throws IOException
	 */
	private static String readStream(InputStream inStream) throws IOException {
		// InputStreamReader is created without a charset, so bytes are decoded with the platform
		// default charset, while the POST body is encoded as UTF-8.
		String content = null;
		if (inStream != null) {
			char[] buffer = new char[100];
			int length = 0;
			StringBuilder tmp = new StringBuilder();
			InputStreamReader readerInputStream = null;
			try {
				readerInputStream = new InputStreamReader(inStream);

				// Reads up to 100 chars at a time until read returns -1, then joins them.
				while ((length = readerInputStream.read(buffer)) != -1) {
					tmp.append(buffer, 0, length);
				}

				content = tmp.toString();
			} finally {
				// Closing the reader also closes the wrapped stream, including a GZIPInputStream
				// around the connection stream.
				IOUtils.closeStream(readerInputStream);
			}
		}
		return content;
	}

	/**
	 * 生成新url
	 * 
	 * @return url
	 */
	private String buildUrl(String url, int tryCount, String ip, boolean ignoreDecode) {
		String newUrl = null;

		if (!ignoreDecode) {
			newUrl = url;
			// 加上__retry 参数
			if (tryCount > 0 && newUrl != null && !newUrl.contains("__retry")) {
				if (url.contains("?")) {
					newUrl = newUrl + "&__retry=" + tryCount;
				} else {
					newUrl = newUrl + "?__retry=" + tryCount;
				}
			}
			if (ip != null && ip.length() > 0 && newUrl != null && !newUrl.contains("__ip")) {
				if (newUrl.contains("?")) {
					newUrl = newUrl + "&__ip=" + ip;
				} else {
					newUrl = newUrl + "?__ip=" + ip;
				}
			}
		} else {
			newUrl = url;
		}

		return newUrl;
	}

	/**
	 * 获取请求实际指向的主机名，ip地址时优先使用header里面的Host
	 */
	private static String getRequestHost(String url, HashMap<String, String> headers) {
		if (url == null) {
			return null;
		}
		// The Host header is used only when the url counts as an IP url; otherwise the url's own
		// host is used.
		if (headers != null && headers.get("Host") != null && IpUtils.isWithIpDomain(url)) {
			String host = headers.get("Host");
			int colon = host.indexOf(':');
			// The port is stripped, so "h:8080" gives "h"; a value whose colon is at index 0 is
			// returned whole.
			return colon > 0 ? host.substring(0, colon) : host;
		}
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			// Null makes callers treat the redirect as going to a different host.
			return null;
		}
	}

	/**
	 * Exceptions from disconnect are swallowed so that cleanup cannot replace the request's own
	 * result or exception.
	 */
	private void closeQuietly(HttpURLConnection urlConnection, InputStream in) {
		if (urlConnection != null) {
			try {
				urlConnection.disconnect();
			} catch (Exception e) {
			}
		}
		IOUtils.closeStream(in);
	}

	/**
	 * 设置cookie
	 * 
	 * @param conn
	 * @param cookie
	 */
	private void setCookieHeader(HttpURLConnection conn, String cookie) {
		// Only null skips the header; an empty string still sends an empty Cookie header.
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
	}

	/**
	 * 添加额外的头
	 * 
	 * @param conn
	 * @param headers
	 */
	private void addHeaders(HttpURLConnection conn, HashMap<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.addRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * @return 返回该次请求的响应头
	 */
	public Map<String, List<String>> getResponseHeaders() {
		// Null until the first successful request on this instance.
		return responseHeaders;
	}

	/**
	 * content is the fresh body on 200 or the cached string on 304. The lastModified field holds
	 * the Last-Modified header passed in as headerField, not the cached content that the request
	 * methods' lastModified parameter carries.
	 */
	public static class Response {
		private String content;
		private String lastModified;
		private boolean notModified;

		public Response(String content, String headerField, boolean notModified) {
			super();
			this.content = content;
			this.lastModified = headerField;
			this.notModified = notModified;
		}

		public boolean isNotModified() {

			return notModified;
		}

		public String getLastModified() {
			return lastModified;
		}

		public String getContent() {
			return content;
		}

	}
}
