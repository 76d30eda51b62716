/*
 * Carries the order number given to the constructor, returned through BaseOrderParams'
 * getOrderNum, plus a simulator-login flag, role id and channel token filled by setters. Those
 * three start false or null and are independent of one another.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;

/** The OneSDK server order of a channel pay; a simulator (QR code) login adds the role and channel token. */
public class CommonOrderParams extends BaseOrderParams {

	private final String orderNum;
	private boolean simulatorLogin;
	private String roleId;
	private String channelToken;

	public CommonOrderParams(String orderNum, int price, int serverId, String productId, String productName, String ext) {
		this.orderNum = orderNum;
	}

	@Override
	public String getOrderNum() {
		return orderNum;
	}

	public boolean isSimulatorLogin() {
		return simulatorLogin;
	}

	public void setSimulatorLogin(boolean simulatorLogin) {
		this.simulatorLogin = simulatorLogin;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getChannelToken() {
		return channelToken;
	}

	public void setChannelToken(String channelToken) {
		this.channelToken = channelToken;
	}
}
