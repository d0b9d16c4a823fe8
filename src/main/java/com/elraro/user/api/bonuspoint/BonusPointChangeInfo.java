/*
 * Serializable record of how often a bonus point item has run, as a run count and a day value,
 * with a text form for logging.
 */
package com.elraro.user.api.bonuspoint;

import java.io.Serializable;

public class BonusPointChangeInfo implements Serializable {

	private static final long serialVersionUID = -5078284476572659713L;

	public int runningTimes = 0; /* 某积分项运行第n次 */

	public float times = 0; /* 某积分项第n天运行 */

	@Override
	public String toString() {
		return "BonusPointChangeInfo [runningTimes=" + runningTimes + ", times=" + times + "]";
	}

}
