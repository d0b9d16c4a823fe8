/*
 * Holds one shipping address as a serializable record that moves through the user service as
 * bytes. getBytes serializes the whole object. The byte-array constructor deserializes into a
 * temporary instance and copies its fields over. During that copy, null name, email, sign-building
 * and phone fields become empty strings, and an empty district name becomes "-". Those fields
 * therefore stay non-null after a round trip.
 */
package com.elraro.user.api.address;

import android.text.TextUtils;

import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;

public class SkyAddressData implements Serializable {

	private static final long serialVersionUID = -3344640287461568415L;
	/** 地址简洁名, 别名, 用户可以设置 */
	public String addressName = "";
	/** 收货地址ID */
	public long addressId;
	/** 默认标识, 1:默认地址. <br>
	 * 0:非默认地址.<br> */
	public int isDefault;
	/** 县区下的签收楼名 */
	public String signBuilding = "";
	/** 收货人姓名 */
	public String consignee;
	/** 电视机型号 */
	public String tvType;
	/** 邮编 */
	public int zipcode;
	/** 联系电话 */
	public String tel = "";
	/** 国家 */
	public int country = 1;
	/** 省份 */
	public int province = 2;
	/** 省份中文名 */
	public String provinceCn;
	/** 城市 */
	public int city = 3;
	/** 城市中文名 */
	public String cityCn;
	/** 区县
	 * County
	 * */
	public int district = 4;
	/**
	 * 区县
	 * County
	 */
	public String districtCn = "-";
	/** 详细地址 */
	public String address;
	/** 手机号码 */
	public String mobile;
	/** 邮箱 */
	public String email = "";
	/** 最佳送货时间 */
	public String bestTime;

	public SkyAddressData() {
	}

	/**
	 * A null or empty array leaves every field at its declared default, such as country 1 and
	 * district name "-"; copyData also skips a null deserialization result.
	 */
	public SkyAddressData(byte[] byteArrays) {
		if (null != byteArrays && byteArrays.length > 0) {
			SkyAddressData tmpAddressData = SkyObjectByteSerialzie.toObject(
					byteArrays, SkyAddressData.class);

			copyData(tmpAddressData);
		}
	}

	private void copyData(SkyAddressData data) {
		if (data != null) {
			this.address = data.address;
			this.addressId = data.addressId;
			this.addressName = data.addressName == null ? "" : data.addressName;
			this.bestTime = data.bestTime;
			this.city = data.city;
			this.cityCn = data.cityCn;
			this.consignee = data.consignee;
			this.country = data.country;
			this.district = data.district;
			// TextUtils.isEmpty is true for both null and "", so either becomes "-"; the other
			// text fields only map null to "".
			this.districtCn = (TextUtils.isEmpty(data.districtCn))?"-":data.districtCn;
			this.email = data.email == null ? "" : data.email;
			this.isDefault = data.isDefault;
			this.mobile = data.mobile;
			this.province = data.province;
			this.provinceCn = data.provinceCn;
			this.signBuilding = data.signBuilding == null ? ""
					: data.signBuilding;
			this.tel = data.tel == null ? "" : data.tel;
			this.tvType = data.tvType;
			this.zipcode = data.zipcode;
		}
	}

	@Override
	public String toString() {
		return "SkyAddressData [signBuilding=" + signBuilding + ", consignee="
				+ consignee + ", zipcode=" + zipcode + ", tel=" + tel
				+ ", addressId=" + addressId + ", addressName=" + addressName
				+ ", email=" + email + ", country=" + country + ", province="
				+ province + ", city=" + city + ", district=" + district
				+ ", address=" + address + ", isDefault=" + isDefault
				+ ", provinceCn=" + provinceCn + ", cityCn=" + cityCn
				+ ", districtCn=" + districtCn + ", tvType=" + tvType
				+ ", mobile=" + mobile + ", bestTime=" + bestTime + "]";
	}

	/**
	 * SkyAddressApi.add and update send this as their command payload.
	 */
	public byte[] getBytes() {
		return SkyObjectByteSerialzie.toBytes(this);
	}
}
