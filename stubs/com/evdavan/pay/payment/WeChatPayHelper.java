package com.evdavan.pay.payment;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the WeChat Pay billing SDK: takes the order payload and answers unpaid (onFail)
 * unless a test's own call to setWillPay(true) made it pay.
 */
public class WeChatPayHelper {

    public static final int PAY_TYPE = 9;

    private static volatile boolean willPay;

    private PayCallback payCallback;

    public WeChatPayHelper(Context context) {
    }

    /** A test's call: the next payments succeed (true) or answer unpaid (false). */
    public static void setWillPay(boolean pay) {
        willPay = pay;
    }

    /** The stand-in counts as an installed WeChat. */
    public boolean isSupported() {
        return true;
    }

    public void setPayCallback(Activity activity, PayCallback callback) {
        this.payCallback = callback;
    }

    public void pay(String orderPayload) {
        AliPayHelper.answerLater(payCallback, PAY_TYPE, willPay);
    }
}
