/*
 * Serializable description of a bonus point item: its name, tag, trigger type, trigger cycle and
 * trigger count, with a text form that lists every field for logging.
 */
package com.elraro.user.api.bonuspoint;

import java.io.Serializable;

public class BonusPointItemInfo implements Serializable {

	private static final long serialVersionUID = 4616503472098506825L;

	public String itemName; /* 加分项名称 */

	public String itemTag; /* 加分项tag标记 */

	public String triggerType; /* 加分项的类型 */

	public String triggerCycle; /* 加分项类型周期 */

	public int triggerTime; /* 加分次数 */

	@Override
	public String toString() {
		return "BonusPointItemInfo [itemName=" + itemName + ", itemTag=" + itemTag + ", triggerType="
				+ triggerType + ", triggerCycle=" + triggerCycle + ", triggerTime=" + triggerTime + "]";
	}

}
