/*
 * Decides whether an entry's type and provider pass a filter. Each of the two checks is off when
 * its filter string is empty or contains "all" in any case. When a check is on, the filter string
 * must contain the entry's non-empty value, so a filter of "video,audio" passes type "video".
 */
package com.elraro.user.data;

import android.text.TextUtils;

import com.skyworth.framework.skysdk.logger.SkyLogger;

public class InfoFilter {

	public boolean typeSign = true;
	public boolean providerSign = true;
	public String type;
	public String provider;

	public enum InfoType {
		VIDEO, AUDIO, WEBSITE, APP, DTV
	}

	public InfoFilter(String type, String provider) {
		this.type = type;
		this.provider = provider;
		if (TextUtils.isEmpty(type) || type.toLowerCase().contains("all")) {
			typeSign = false;
		}
		if (TextUtils.isEmpty(provider) || provider.toLowerCase().contains("all")) {
			providerSign = false;
		}
		SkyLogger.i("TCUser-api", "InfoFilter, init, typeSign = " + typeSign + ", providerSign = " + providerSign);
	}

	public boolean match(String infoType, String infoProvider) {
		return (!typeSign || (!TextUtils.isEmpty(infoType) && this.type.contains(infoType)))
				&& (!providerSign || (!TextUtils.isEmpty(infoProvider) && this.provider.contains(infoProvider)));
	}
}
