/*
 * Serializable answer to a bonus point query, holding the user's grade, the per-client point
 * entries and the expiry figures.
 */
package com.elraro.user.api.bonuspoint;

import java.io.Serializable;
import java.util.List;

/**
 * 积分查询数据类
 */
public class BonusPointQueryDatas implements Serializable {

	private static final long serialVersionUID = -5084382767687283276L;

	public BonusPointLevelEntity levelEntity; /* 个人的积分 等级信息 */

	public List<BonusPointItem> grades; /* 详细积分列表 */

	public String outOfDate; /* 积分即将过期时间 */

	public String outOfDay = ""; /* 积分过期日期 */

	public int outOfDateCoins = 0; /* 过期coins */

	public int todayCoins = 0; /* 今天产生的coins */

	/**
	 * 得到总计的积分项，其客户id为0
	 * 
	 * @return 总计积分项，没有则返回null
	 */
	public BonusPointItem getTotalItem() {

		BonusPointItem item = null;

		if (grades == null || grades.isEmpty())
			return null;

		// The scan follows list order and keeps the first non-null entry whose clientId is 0. For
		// [null, clientId 5, clientId 0] it returns the third entry, and a list with no such entry
		// yields null.
		for (BonusPointItem tmpItem : grades) {
			if (tmpItem != null) {
				if (tmpItem.clientId == 0) {
					item = tmpItem;
					break;
				}
			}
		}

		return item;
	}

}
