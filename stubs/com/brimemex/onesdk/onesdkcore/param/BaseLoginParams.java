package com.brimemex.onesdk.onesdkcore.param;

/** Stand-in for the OneSDK framework's login params, what a channel hands loginOneSDK. */
public abstract class BaseLoginParams {

    public abstract String getChannelUid();

    public abstract String getChannelToken();
}
