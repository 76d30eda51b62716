package com.brimemex.onesdk.onesdkcore.param;

/** Stand-in for the OneSDK framework's server-order params, a channel's onPayInit answer. */
public abstract class BaseOrderParams {

    public abstract String getOrderNum();
}
