package com.wpsdk.dfga.sdk;

/** Stand-in for the dfga analytics access region. */
public enum AccessType {
    MAIN_LAND
}
