/*
 * Serializable result of a bonus point add request: a success flag, a result code, a message for
 * the user and the item tag. The fields start as false and null, so a result that is never filled
 * in reads as failed. The main method fills a sample and converts it to bytes, then prints the
 * length, rebuilds the object from those bytes and prints it as JSON.
 */
package com.elraro.user.api.bonuspoint;

import com.skyworth.framework.skysdk.util.SkyJSONUtil;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;

public class BonusPointHttpResult implements Serializable {

	private static final long serialVersionUID = -193553059140675381L;

	public boolean success = false; /* 加分结果，是否成功 */

	public String code = null; /* 加分结果码 */

	public String message = null; /* 加分结果给用户提示信息 */

	public String itemTag = null; /* 加分项标记 */

	@Override
	public String toString() {
		return "BonusPointHttpResult [success=" + success + ", code=" + code + ", message=" + message
				+ ", itemTag=" + itemTag + "]";
	}

	public static void main(String[] args) {
		BonusPointHttpResult httpResult = new BonusPointHttpResult();
		httpResult.success = true;
		httpResult.code = "3232";
		httpResult.message = "xxx";
		httpResult.itemTag = "cdslcsjd";

		byte[] array = SkyObjectByteSerialzie.toBytes(httpResult);
		System.out.println(array.length);
		BonusPointHttpResult result = SkyObjectByteSerialzie.toObject(array,
				BonusPointHttpResult.class);
		System.out.println(SkyJSONUtil.getInstance().compile(result));
	}

}
