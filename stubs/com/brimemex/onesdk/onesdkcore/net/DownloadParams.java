package com.brimemex.onesdk.onesdkcore.net;

/** Stand-in for the OneSDK framework's network settings: only the network mode a channel picks. */
public class DownloadParams {

    public enum NetMode {
        MAINLAND_ONLINE
    }
}
