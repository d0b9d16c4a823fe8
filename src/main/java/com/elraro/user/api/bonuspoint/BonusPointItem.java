/*
 * Serializable bonus point entry for one client, holding coins, points and optional change
 * details.
 */
package com.elraro.user.api.bonuspoint;

import java.io.Serializable;

public class BonusPointItem implements Serializable {

	private static final long serialVersionUID = -8493054393820664226L;

	/**
	 * BonusPointQueryDatas.getTotalItem relies on the value 0 to pick the total entry out of its
	 * list.
	 */
	public long clientId; /* 客户id，0表示总计项 */

	public String clientName; /* 客户名称 */

	public String clientTag; /* 客户标签 */

	public int coins; /* 金币 */

	public int points; /* 积分 */

	public BonusPointChangeInfo changeInfo; /* 积分变更信息 */

	/**
	 * changeInfo is left out of this text.
	 */
	@Override
	public String toString() {
		return "BonusPointItem [clientId=" + clientId + ", clientName=" + clientName + ", clientTag="
				+ clientTag + ", coins=" + coins + ", points=" + points + "]";
	}

	public static void main(String[] args) {

	}

}
