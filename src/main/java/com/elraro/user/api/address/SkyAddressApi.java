/*
 * Sends shipping-address commands to the user service. Each method logs, checks its argument and
 * passes a UserCmdDefine.UserAddressCmd name plus a serialized payload to the base class. Writes
 * go through sendCmd and return nothing. getAddressList uses execCmd and deserializes the reply
 * bytes.
 */
package com.elraro.user.api.address;

import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.api.SkyUserApiBase;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserCmdDefine;

public class SkyAddressApi extends SkyUserApiBase{

	public static final String TAG = "TCUser-Address";

	public SkyAddressApi(SkyApplication.SkyCmdConnectorListener listener) {
		super(listener);
	}

	/**
	 * 添加收货地址
	 * 
	 * @param addressDat
	 *            用户添加的收货地址, 参考SkyAddressData中的参数填写必要字段.
	 */
	public void add(SkyAddressData addressDat) {
		ULog.i(TAG, "add(), data = " + addressDat);
		// A null address is dropped without sending any command.
		if (addressDat != null) {
			sendCmd(UserCmdDefine.UserAddressCmd.ADD_ADDRESS.toString(),
					addressDat.getBytes());
		}
	}

	/**
	 * 删除收货地址
	 * 
	 * @param addressId
	 *            已存储的收货地址ID
	 */
	public void delete(long addressId) {
		ULog.i(TAG, "delete(), addressId = " + addressId);
		// Ids of zero or below count as not stored, so nothing is sent; a valid id goes out as a
		// serialized long.
		if (addressId > 0) {
			sendCmd(UserCmdDefine.UserAddressCmd.DELETE_ADDRESS.toString(),
					SkyObjectByteSerialzie.toBytes(addressId));
		}
	}

	/**
	 * 更新收货地址信息
	 * 
	 * @param addressDat
	 *            需要更新的收货地址信息.
	 */
	public void update(SkyAddressData addressDat) {
		ULog.i(TAG, "update(), data = " + addressDat);
		if (null != addressDat) {
			sendCmd(UserCmdDefine.UserAddressCmd.UPDATE_ADDRESS.toString(),
					addressDat.getBytes());
		}
	}

	/**
	 * 设置一个收货地址为默认地址
	 * 
	 * @param addressId
	 *            用户已有的收货地址ID
	 */
	public void setDefault(long addressId) {
		ULog.i(TAG, "setDefault(), addressId = " + addressId);
		if (addressId > 0) {
			sendCmd(UserCmdDefine.UserAddressCmd.SET_DEFAULT_ADDRESS.toString(),
					SkyObjectByteSerialzie.toBytes(addressId));
		}
	}

	/**
	 * 获取已存储的收货地址列表
	 * 
	 * @return 收货地址列表<br>
	 */
	public SkyAddressList getAddressList() {
		SkyAddressList addrList = null;
		// The request has no payload; a null or empty reply yields null rather than an empty list,
		// so callers must check for null.
		byte[] resBytes = execCmd(UserCmdDefine.UserAddressCmd.GET_ADDRESSES.toString(), null);
		if (null != resBytes && resBytes.length > 0) {
			addrList = SkyObjectByteSerialzie.toObject(resBytes,
					SkyAddressList.class);
		}
		return addrList;
	}

}
