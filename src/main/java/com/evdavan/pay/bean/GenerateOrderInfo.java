/*
 * Holds the server-made order id and its signedData payload; with no setters, both are filled only
 * by code that writes the fields directly.
 */
package com.evdavan.pay.bean;

/**
 * A third-party order the server made: its id and the pay payload, encrypted with the server's
 * private key (Base64) so the client can tell it came from the server.
 */
public class GenerateOrderInfo {

    public String signedData;

    private long orderId;

    public long getOrderId() {
        return orderId;
    }
}
