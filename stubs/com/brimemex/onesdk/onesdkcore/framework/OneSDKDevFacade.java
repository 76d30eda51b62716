package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in for the OneSDK framework's facade: the OneSDK user, null until loginOneSDK succeeds and after logout. */
public class OneSDKDevFacade {

    private OneSDKAccount account;

    public OneSDKAccount getAccount() {
        return account;
    }

    void setAccount(OneSDKAccount account) {
        this.account = account;
    }
}
