package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in for the OneSDK framework's logout callback. */
public interface IChannelLogout {

    void onChannelLogoutSucceed();
}
