/*
 * Holds a count and a list of addresses, built empty, from serialized bytes or from JSON text.
 * Both parsing constructors go through copyData. copyData takes the parsed count and list only
 * when count is above zero.
 */
package com.elraro.user.api.address;

import android.text.TextUtils;

import com.skyworth.framework.skysdk.logger.SkyLogger;
import com.skyworth.framework.skysdk.util.SkyJSONUtil;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkyAddressList implements Serializable{

	private static final long serialVersionUID = -5525291482677400954L;
	
	public int count;
	public List<SkyAddressData> list;
	
	public SkyAddressList(){
		this.count = 0;
		this.list = new ArrayList<SkyAddressData>();
	}
	
	/**
	 * If the bytes are empty or the parsed count is 0, list stays null here, unlike the
	 * no-argument and JSON constructors.
	 */
	public SkyAddressList(byte[] byteArrays){
		if(null != byteArrays && byteArrays.length > 0){
			SkyAddressList tmpList = SkyObjectByteSerialzie.toObject(byteArrays, SkyAddressList.class);
			copyData(tmpList);
		}
	}
	
	/*
	 * Expects JSON of the form {"count":N, "list":[{SkyAddressData fields}, ...]}
	 */
	public SkyAddressList(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			String destJsonStr = jsonStr;
			// Drops the last two characters when the string ends in "n".
			if (destJsonStr.endsWith("n")) {
				destJsonStr = jsonStr.substring(0, jsonStr.length() - 2);
			}

			try {
				SkyAddressList tmpAddrList = SkyJSONUtil.getInstance()
						.parseObject(destJsonStr, SkyAddressList.class);

				copyData(tmpAddrList);

			} catch (Exception e) {
				SkyLogger.e("TCUser-api",
						" parse json, exception = " + e.getMessage());
			}

			// Parse failures are logged and swallowed, so a non-empty string always leaves a
			// non-null list, possibly empty with count 0.
			if (null == this.list) {
				this.list = new ArrayList<SkyAddressData>();
			}
		}
	}
	
	private void copyData(SkyAddressList tmpList){
		if(tmpList != null && tmpList.count > 0){
			this.count = tmpList.count;
			this.list = tmpList.list;
		}
	}

	public byte[] getBytes() {
		return SkyObjectByteSerialzie.toBytes(this);
	}
	
}
