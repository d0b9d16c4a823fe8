package com.elraro.user.api.bonuspoint;

import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances cross the process boundary as the bytes from getBytes, so every field must stay
 * serializable.
 */
public class BonusPointParams implements Serializable {

	private static final long serialVersionUID = 7577101421783520543L;

	public String itemsTag; /* 积分名称选项 */

	public int value; /* 对应积分名称项的值 */

	public String itemData; /* 客户要保存的信息 */

	public String itemData1; /* 客户要保存的信息 */

	public Map<String, Object> extraData; /* 扩展数据 */

	public String memo; /* 备注 */

	/**
	 * 构造函数
	 */
	public BonusPointParams() {

	}

	/**
	 * 通过byte[]类型 重建对象
	 * 
	 * @param data
	 *            : getBytes 返回的 byte[] 数据
	 */
	public BonusPointParams(byte[] data) {

		// For null or empty data, and when decoding returns null, every field keeps its default.
		if (null != data && data.length > 0) {
			BonusPointParams params = SkyObjectByteSerialzie.toObject(data,
					BonusPointParams.class);
			if (null != params) {
				// Fields are copied one by one, so a field added to this class must also be added
				// here or it is lost.
				extraData = params.extraData;
				itemData = params.itemData;
				itemData1 = params.itemData1;
				itemsTag = params.itemsTag;
				memo = params.memo;
				value = params.value;
			}
		}

	}

	/**
	 * 功能： 给积分对象添加数据项
	 * 
	 * @param key
	 *            : 保存的name
	 * @param obj
	 *            : 保存的value
	 */
	public void addItemData(String key, Object obj) {
		// The map is created lazily, so extraData stays null until the first addItemData call.
		if (extraData == null) {
			extraData = new HashMap<String, Object>();
		}
		extraData.put(key, obj);
	}

	/**
	 * 功能： 获取对象 byte[] 类型
	 * 
	 * @return 返回byte[] 类型
	 */
	public byte[] getBytes() {
		// 返回内容可通过BonusPointParams(byte[] data)构造方法重新构建
		return SkyObjectByteSerialzie.toBytes(this);
	}

}
