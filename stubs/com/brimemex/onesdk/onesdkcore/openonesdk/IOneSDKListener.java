package com.brimemex.onesdk.onesdkcore.openonesdk;

/** Stand-in for the OneSDK framework's function listener: 0 with the answer, -1 with a message. */
public interface IOneSDKListener {

    void onOneSDKListenerCallBack(int code, String msg);
}
