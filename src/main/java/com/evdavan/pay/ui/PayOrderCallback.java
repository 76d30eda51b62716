/*
 * ActivityPay implements this and keeps only the latest status it hears.
 */
package com.evdavan.pay.ui;

/**
 * The pay page's host hears each status of the payment: 0 order made, 1 order failed, 2 paid,
 * 3 payment failed.
 */
public interface PayOrderCallback {

    void onPayStatusChanged(int status);
}
