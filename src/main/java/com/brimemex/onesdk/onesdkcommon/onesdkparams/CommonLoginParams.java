/*
 * Holds the channel uid and token as the caller sets them and returns them through the getters
 * BaseLoginParams declares; both stay null until set.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.param.BaseLoginParams;

/** The uid and token of the channel's own login, handed to loginOneSDK. */
public class CommonLoginParams extends BaseLoginParams {

	private String channelUid;
	private String channelToken;

	@Override
	public String getChannelUid() {
		return channelUid;
	}

	public void setChannelUid(String channelUid) {
		this.channelUid = channelUid;
	}

	@Override
	public String getChannelToken() {
		return channelToken;
	}

	public void setChannelToken(String channelToken) {
		this.channelToken = channelToken;
	}
}
