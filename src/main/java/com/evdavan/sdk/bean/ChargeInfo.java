/*
 * Wraps one order from a charge QR code; getOrderInfo returns it unchanged, or null when unset.
 */
package com.evdavan.sdk.bean;

import com.evdavan.pay.bean.EvdavanOrder;

/** A charge a PC-side QR code stands for: the order the phone pays. */
public class ChargeInfo {

    private EvdavanOrder orderInfo;

    public EvdavanOrder getOrderInfo() {
        return orderInfo;
    }
}
