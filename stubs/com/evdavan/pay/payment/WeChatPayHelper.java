package com.evdavan.pay.payment;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the WeChat Pay billing SDK: takes the order payload and answers unpaid (onFail).
 */
public class WeChatPayHelper {

    public static final int PAY_TYPE = 9;

    private PayCallback payCallback;

    public WeChatPayHelper(Context context) {
    }

    /** The stand-in counts as an installed WeChat. */
    public boolean isSupported() {
        return true;
    }

    public void setPayCallback(Activity activity, PayCallback callback) {
        this.payCallback = callback;
    }

    public void pay(String orderPayload) {
        AliPayHelper.answerLater(payCallback, PAY_TYPE);
    }
}
