/*
 * Serializable description of a points grade: its code, name, image and title color, plus the
 * point range bounded by minPoint and maxPoint. BonusPointQueryDatas carries one of these as the
 * user's current grade.
 */
package com.elraro.user.api.bonuspoint;

import java.io.Serializable;

public class BonusPointLevelEntity implements Serializable {
	private static final long serialVersionUID = 315097353477491081L;

	public String gradeLevel; /* 等级代号 */

	public int minPoint; /* 最小的积分值 */

	public int maxPoint; /* 最大的积分值 */

	public String gradeName; /* 等级名称 */

	public String gradeImage; /* 等级图片 */

	public String gradeTitleColor; /* 等级title颜色 */

	@Override
	public String toString() {
		return "BonusPointLevelEntity [gradeLevel=" + gradeLevel + ", minPoint=" + minPoint
				+ ", maxPoint=" + maxPoint + ", gradeName=" + gradeName + ", gradeImage=" + gradeImage
				+ ", gradeTitleColor=" + gradeTitleColor + "]";
	}

}
