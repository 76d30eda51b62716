package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in for the OneSDK framework's user: its id "<channel id>_<channel uid>". */
public class OneSDKAccount {

    private final String userId;

    OneSDKAccount(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
