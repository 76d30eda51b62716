package com.brimemex.onesdk.onesdkcore.openonesdk;

/** Stand-in for the OneSDK framework's function argument, passed through to channel functions. */
public class OneSDKParam {
}
