/*
 * Builds a fixed table from 27 service host names to replacement host names, and reads a
 * model-dependent flag, when its single instance is first created. select, which
 * UrlUtil.convertUrl calls, returns the host it is given.
 */
package com.lenovo.stv.payment.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class DnsMapUtil {
	/**
	 * The map is static, so it belongs to the class rather than to an instance; mapAdd fills it
	 * once when the single instance is built, and putting a key again would only overwrite its
	 * entry.
	 */
	static Map<String, String> dnsMap = new HashMap<String, String>();
	private static DnsMapUtil dnsMapUtil;
	private static int isBack;

	@SuppressLint("NewApi")
	private DnsMapUtil(Context context) {
		String model = Build.MODEL;
		// Models whose upper-cased name contains SCI5 read the global setting domain_map, which
		// defaults to 0 when absent; every other model gets 1.
		if (model.toUpperCase().contains("SCI5")) {
			isBack = Settings.Global.getInt(
					context.getContentResolver(), "domain_map", 0);
		} else {
			isBack = 1;
		}

		mapAdd();
	}

	/**
	 * The context is used only on the first call, when the constructor runs; later calls ignore
	 * it, and creation takes no lock.
	 */
	public static DnsMapUtil getInstance(Context context) {
		if (dnsMapUtil == null) {
			dnsMapUtil = new DnsMapUtil(context);
		}
		return dnsMapUtil;
	}

	private  void mapAdd() {
		dnsMap.put("xiangmei.17tv.com", "host01.mirror.example");
		dnsMap.put("tvui.17tv.com", "host02.mirror.example");
		dnsMap.put("tvmgr.api.17tv.com", "host03.mirror.example");
		dnsMap.put("statistics.api.17tv.com", "host04.mirror.example");
		dnsMap.put("payment.api.17tv.com", "host05.mirror.example");
		dnsMap.put("lid.api.17tv.com", "host06.mirror.example");
		dnsMap.put("huma.api.17tv.com", "host07.mirror.example");
		dnsMap.put("speed.17tv.com", "host08.mirror.example");
		dnsMap.put("sql.tjleap.lenovomm.com", "host09.mirror.example");
		dnsMap.put("fsr.lenovomm.com", "host10.mirror.example");
		dnsMap.put("fus.lenovomm.com", "host11.mirror.example");
		dnsMap.put("dsp.lenovo.com.cn", "host12.mirror.example");
		dnsMap.put("ams.lenovomm.com", "host13.mirror.example");
		dnsMap.put("apk.lenovomm.com", "host14.mirror.example");
		dnsMap.put("img.lenovomm.com", "host15.mirror.example");
		dnsMap.put("weixin.byhow.com", "host16.mirror.example");
		dnsMap.put("h5.lex.lenovo.com.cn", "host17.mirror.example");
		dnsMap.put("tv.lex.lenovo.com.cn", "host18.mirror.example");
		dnsMap.put("api.lex.lenovo.com.cn", "host19.mirror.example");
		dnsMap.put("push.lex.lenovo.com.cn", "host20.mirror.example");
		dnsMap.put("sus.lex.lenovo.com.cn", "host21.mirror.example");
		dnsMap.put("s.api.aispeech.com", "host22.mirror.example");
		dnsMap.put("media.lily.tvxio.com", "host23.mirror.example");
		dnsMap.put("uss.lenovomm.com", "host24.mirror.example");
		dnsMap.put("dcagent.mecdn.synacast.com", "host25.mirror.example");
		dnsMap.put("pcsdpay.lenovo.com.cn", "host26.mirror.example");
		dnsMap.put("api.17tv.com", "host27.mirror.example");
	}

	/**
	 * Returns oldDns as given, so the replace in convertUrl leaves the URL text equal to the
	 * original.
	 */
	public String select(String oldDns) {
		return oldDns;
	}

}
