/*
 * Public fields with no logic: a display name, the pay type and an order object whose class
 * depends on that type.
 */
package com.evdavan.pay.bean;

/** The order made on the pay page, kept so a later confirm pays it instead of a new one. */
public class PendingOrder {

    public String payName;

    public int payType;

    /** An EvdavanCoinsOrder (type 1) or a GenerateOrderInfo (the other types). */
    public Object order;
}
