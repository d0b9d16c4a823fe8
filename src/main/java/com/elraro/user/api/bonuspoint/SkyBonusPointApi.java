/*
 * Client calls for bonus points and daily sign-in, built on the command calls inherited from
 * SkyUserApiBase. Queries use execCmd and rebuild the reply bytes with SkyObjectByteSerialzie.
 * Sign-in and point additions go through sendCmd and return nothing to the caller. A request body
 * is either MemberParams bytes or the bytes of one serialized object.
 */
package com.elraro.user.api.bonuspoint;

import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.api.SkyUserApiBase;
import com.elraro.user.data.MemberParams;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserCmdDefine;

/**
 * TCUser 积分、签到功能Api
 */
public class SkyBonusPointApi extends SkyUserApiBase {

	public static final String TAG = "TCUser-BP";

	/**
	 * 构造函数
	 * 
	 * @param listener
	 */
	public SkyBonusPointApi(SkyApplication.SkyCmdConnectorListener listener) {
		super(listener);
	}

	public boolean hasSigned() {
		byte[] resultBody = execCmd(UserCmdDefine.BonusPointCmd.BONUS_HAS_SIGNED.toString(), null);
		Boolean hasSigned = SkyObjectByteSerialzie.toObject(resultBody, boolean.class);
		// A reply that does not rebuild into a Boolean counts as not signed.
		return hasSigned == null ? false : hasSigned;
	}

	@Deprecated
	public int signInDays() {
		byte[] resultBody = execCmd(UserCmdDefine.BonusPointCmd.BONUS_SIGN_IN_DAYS.toString(), null);
		Integer days = SkyObjectByteSerialzie.toObject(resultBody, int.class);
		// The same fallback applies here: no rebuilt value gives 0 days.
		return days == null ? 0 : days;
	}

	@Deprecated
	public void signIn(String pkgName) {
		// Zero position and size mean the prompt placement is left unspecified, as the
		// five-argument form documents.
		signIn(pkgName, 0, 0, 0, 0);
	}

	/**
	 * @param pkgName
	 *            - 使用签到功能的当前程序的包名
	 * @param posX
	 *            - 提示信息显示位置x， 如果不指定，制定0
	 * @param posY
	 *            - 同上
	 * @param width
	 *            - 提示信息控件宽度， 不指定 0
	 * @param heigth
	 *            - 提示信息控件高度， 不指定 0
	 */
	public void signIn(String pkgName, int posX, int posY, int width, int heigth) {

		MemberParams params = new MemberParams();

		// Each value is stored under its own key in MemberParams, and those bytes become the
		// sign-in command body.
		params.add("sign_in_params_pkg", pkgName);
		params.add("sign_in_params_x", posX);
		params.add("sign_in_params_y", posY);
		params.add("sign_in_params_w", width);
		params.add("sign_in_params_h", heigth);

		byte[] datas = params.getBytes();

		sendCmd(UserCmdDefine.BonusPointCmd.BONUS_SIGN_IN.toString(), datas);
	}

	/**
	 * Send bonus points add request.<br/>
	 * 
	 * 积分增加接口
	 */
	public void add(BonusPointParams params) {
		// A null request is logged and dropped without sending any command.
		if (params == null) {
			ULog.e(TAG, "add(), params = null, return...");
			return;
		} else {
			ULog.i(TAG, "add(), data = " + params);
			sendCmd(UserCmdDefine.BonusPointCmd.BONUS_POINT_ADD.toString(), params.getBytes());
		}
	}

	/**
	 * Query the bonus point.
	 * 
	 * @param total
	 *            : true = query the total point， false => query detail points
	 */
	public BonusPointQueryDatas query(boolean total) {

		ULog.i(TAG, "query(), total = " + total);

		// The boolean alone is serialized as the whole request body, and the reply is rebuilt as
		// BonusPointQueryDatas.
		byte[] resBytes = execCmd(UserCmdDefine.BonusPointCmd.BONUS_POINT_GET.toString(), SkyObjectByteSerialzie.toBytes(total));

		// Rebuild the data
		return SkyObjectByteSerialzie.toObject(resBytes, BonusPointQueryDatas.class);
	}
}
