package com.brimemex.onesdk.onesdkcore.onesdk;

/** Stand-in for the OneSDK framework's API object: its debug flag, off in this host. */
public class OneSDKAPI {

    public boolean onesdkIsDebug() {
        return false;
    }
}
