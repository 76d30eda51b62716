package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;

/** Stand-in for the OneSDK framework's environment: the network and locale modes a channel asks for. */
public class OneSDKDevConfig {

    private final DownloadParams.NetMode netMode;
    private OneSDKLocalConfig.LocaleMode localeMode;

    private OneSDKDevConfig(DownloadParams.NetMode netMode) {
        this.netMode = netMode;
    }

    public DownloadParams.NetMode getNetMode() {
        return netMode;
    }

    public OneSDKLocalConfig.LocaleMode getLocaleMode() {
        return localeMode;
    }

    public static class Builder {

        private final OneSDKDevConfig config;

        public Builder(DownloadParams.NetMode netMode) {
            config = new OneSDKDevConfig(netMode);
        }

        public Builder localeMode(OneSDKLocalConfig.LocaleMode localeMode) {
            config.localeMode = localeMode;
            return this;
        }

        public OneSDKDevConfig build() {
            return config;
        }
    }
}
