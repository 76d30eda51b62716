package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in for the OneSDK framework's init callback: how a channel reports its own init. */
public interface IChannelInit {

    void onChannelInitSucceed();

    void onChannelInitFail(String msg);
}
