/*
 * Serializable page of favorites: the total count plus the current page's entries as raw byte
 * arrays. getBytes and the byte[] constructor form a round trip through SkyObjectByteSerialzie.
 */
package com.elraro.user.api.collect;

import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.data.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏分页查询结果
 */
public class CollectList implements Serializable {

	private static final long serialVersionUID = -4832798515859241100L;

	public int totalSize = 0; /* 收藏内容总数 */

	public List<byte[]> curPage; /* 当前页收藏内容 */

	/**
	 * 构造函数
	 */
	public CollectList() {
		curPage = new ArrayList<byte[]>();
	}

	/**
	 * 构造函数
	 * 
	 * @param totalSize
	 *            : 总数
	 * @param curPage
	 *            : 当前页面 内容
	 */
	public CollectList(int totalSize, List<byte[]> curPage) {
		this.totalSize = totalSize;
		this.curPage = curPage;
	}

	/**
	 * 构造函数，通过getBytes返回的数据重建对象
	 */
	public CollectList(byte[] data) {
		// Null or empty data, data that does not rebuild, or an exception while rebuilding all
		// leave totalSize at 0 and curPage null. Only the no-argument constructor creates an empty
		// list.
		if (null != data) {
			try {
				if (data.length != 0) {
					CollectList infos = SkyObjectByteSerialzie.toObject(data,
							CollectList.class);
					if (null != infos) {
						this.totalSize = infos.totalSize;
						this.curPage = infos.curPage;
					}
				}
			} catch (Exception e) {
				ULog.e("TCUser-api", "CollectList, Exception = "+e.getMessage());
			}
		}
	}

	/**
	 * 功能： 获取byte[]数据
	 * 
	 * @return 返回的数据可供CollectList(byte[] data)构造返回
	 */
	public byte[] getBytes() {
		return SkyObjectByteSerialzie.toBytes(this);
	}

}
