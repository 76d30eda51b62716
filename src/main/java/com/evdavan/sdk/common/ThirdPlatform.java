package com.evdavan.sdk.common;

/** The third-party accounts a game can log in with (EvdavanPlatform.doThirdLogin). */
public enum ThirdPlatform {
    WEIXIN
}
