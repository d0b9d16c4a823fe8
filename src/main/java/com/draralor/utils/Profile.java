package com.draralor.utils;

import android.content.Context;

/**
 * Process-wide settings of the HTTP layer, set once by initProfile; HttpRequestManager sends the
 * user agent with every request.
 */
public class Profile {
	private static String sTag;
	private static String sUserAgent;
	private static Context sContext;
	private static String sStrCacheName;
	private static String sImageCacheName;
	private static int sStrCacheSize;
	private static int sImageCacheSize;
	private static boolean sImageViewFadeIn = true;

	public static void initProfile(String tag, String userAgent, Context context,
			String strCacheName, String imageCacheName, int strCacheSize, int imageCacheSize) {
		sTag = tag;
		sUserAgent = userAgent;
		sContext = context;
		sStrCacheName = strCacheName;
		sImageCacheName = imageCacheName;
		sStrCacheSize = strCacheSize;
		sImageCacheSize = imageCacheSize;
	}

	public static String getUserAgent() {
		return sUserAgent;
	}

	public static void setImageViewFadeIn(boolean fadeIn) {
		sImageViewFadeIn = fadeIn;
	}

	public static class CacheConfig {
		private static boolean sExternalCache;
		// milliseconds
		private static int sImageExpire;

		public static void setExternalCache(boolean externalCache) {
			sExternalCache = externalCache;
		}

		public static void setImageExpire(int imageExpire) {
			sImageExpire = imageExpire;
		}
	}

	public static class ImageConfig {
		private static int sImageTimeoutMs;

		public static void setmImageTimeoutMs(int imageTimeoutMs) {
			sImageTimeoutMs = imageTimeoutMs;
		}
	}
}
