package com.brimemex.onesdk.onesdkcore.onesdk;

/** Stand-in for the OneSDK framework's manager, where its API object is reached. */
public enum OneSDKManagerAPI {
    INSTANCE;

    private final OneSDKAPI oneSDKAPI = new OneSDKAPI();

    public OneSDKAPI getOneSDKAPI() {
        return oneSDKAPI;
    }
}
