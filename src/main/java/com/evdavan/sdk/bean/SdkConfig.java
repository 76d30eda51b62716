/*
 * Read-only holder for the server's sdk config; fields without an initialiser default to false, 0
 * or null.
 */
package com.evdavan.sdk.bean;

import java.util.List;
import java.util.Map;

/** The server's sdk config, applied through EvdavanConfig.applySdkConfig. */
public class SdkConfig {

    private AdInfo adInfo;
    private boolean requestPhoneState;
    /**
     * Starts at -1, so an answer without a client id can be told apart from a real id 0.
     */
    private int wmOauthClientId = -1;
    private Map<String, String> clientConfig;
    private int wmPassportSwitch;
    /** 15 = fast login. */
    private List<Integer> loginTypes;

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Named get rather than is; returns false when the answer leaves the field out.
     */
    public boolean getRequestPhoneState() {
        return requestPhoneState;
    }

    public int getWmOauthClientId() {
        return wmOauthClientId;
    }

    public Map<String, String> getClientConfig() {
        return clientConfig;
    }

    public int getWmPassportSwitch() {
        return wmPassportSwitch;
    }

    public List<Integer> getLoginTypes() {
        return loginTypes;
    }
}
