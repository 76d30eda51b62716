package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in for the OneSDK framework's login callback: the channel's login result, then the OneSDK one. */
public interface IChannelLogin {

    void onCommonChannelLoginSucceed();

    void onCommonChannelLoginFail(int code, String msg);

    void onCommonChannelLoginCancelled();

    void onOneSDKLoginSucceed();

    void onOneSDKLoginFail(int code, String msg);
}
