/*
 * Holds the outcome of one bonus point change: the item it applies to, the amount of this change
 * and the resulting totals. The main method builds a sample and turns it into bytes with
 * SkyObjectByteSerialzie. It then prints the byte count, rebuilds an object from those bytes and
 * prints the result as JSON and text, which shows whether the three fields survive the byte round
 * trip.
 */
package com.elraro.user.api.bonuspoint;

import com.skyworth.framework.skysdk.util.SkyJSONUtil;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;

/**
 * 积分添加变更结果
 */
public class BonusPointAddResult implements Serializable {

	private static final long serialVersionUID = 8322861266298927341L;

	/* 积分变更项信息 */
	public BonusPointItemInfo itemInfo;

	public BonusPointItem thisChange; /* 积分变更结果详情,大于0表示积分添加，小于0表示积分扣除 */

	public BonusPointItem total; /* 积分总计结果详情 */

	public static void main(String[] args) {
		BonusPointAddResult addResult = new BonusPointAddResult();
		BonusPointItemInfo itemInfo = new BonusPointItemInfo();
		itemInfo.itemName = "应用圈";
		itemInfo.itemTag = "APPSTORE";

		BonusPointItem item = new BonusPointItem();
		item.clientName = "TV";
		item.coins = 33;
		item.points = 65;

		addResult.itemInfo = itemInfo;
		addResult.thisChange = item;

		BonusPointItem totalItem = new BonusPointItem();
		totalItem.coins = 312;
		totalItem.points = 332;
		totalItem.clientName = "1";
		addResult.total = totalItem;

		byte[] data = SkyObjectByteSerialzie.toBytes(addResult);

		System.out.println("size = " + data.length);

		// Rebuilding with the same class is the check here: the printed fields should match the
		// values set above.
		BonusPointAddResult add2 = SkyObjectByteSerialzie.toObject(data, BonusPointAddResult.class);
		System.out.println(SkyJSONUtil.getInstance().compile(add2));
		System.out.println(SkyJSONUtil.getInstance().compile(add2.itemInfo));
		System.out.println(add2.thisChange);
		System.out.println(add2.total);

	}

}
