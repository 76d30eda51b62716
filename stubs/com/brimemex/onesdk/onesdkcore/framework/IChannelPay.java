package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in for the OneSDK framework's pay callback: the channel's pay result. */
public interface IChannelPay {

    void onCommonChannelPaySucceed();

    void onCommonChannelPayFail(int code, String msg);

    void onCommonChannelPayCancelled();

    void onCommonChannelPayUnknow(String msg);
}
