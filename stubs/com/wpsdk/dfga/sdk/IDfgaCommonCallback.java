package com.wpsdk.dfga.sdk;

/** Stand-in for the dfga analytics callback; for the UUID callback the result is the UUID String. */
public interface IDfgaCommonCallback {

    void onCallback(Object callbackResult);
}
