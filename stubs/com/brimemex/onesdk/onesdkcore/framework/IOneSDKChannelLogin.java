package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in for the OneSDK framework's loginOneSDK callback: the exchange of the channel's uid and token for a OneSDK user. */
public interface IOneSDKChannelLogin {

    void onOneSDKChannelLoginSucceed(String msg);

    void onOneSDKChannelLoginFailed(int errcode, String msg);
}
