package com.brimemex.onesdk.onesdkcore.locale;

/** Stand-in for the OneSDK framework's locale settings: only the locale mode a channel picks. */
public class OneSDKLocalConfig {

    public enum LocaleMode {
        MAINLAND
    }
}
