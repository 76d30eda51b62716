/*
 * Read-only holder for the one-click login settings the server sends; each getter returns its
 * field unchanged, so probability stays the raw hyphen-joined text and is not parsed here.
 */
package com.evdavan.sdk.bean;

/** The one-click login's settings: app id and key, two texts, the fast-login chance per carrier ("30-50-70"). */
public class AdInfo {

    private String appId;
    private String appKey;
    private String primary;
    private String secondary;
    private String probability;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public String getProbability() {
        return probability;
    }
}
