package com.evdavan.pay.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Alipay billing SDK: takes the order payload and answers unpaid (onFail).
 */
public class AliPayHelper {

    public static final int PAY_TYPE = 6;

    private static volatile String lastPayload;

    /** The payload the last payment was given, or null. */
    public static String getLastPayload() {
        return lastPayload;
    }

    public void pay(String orderPayload, Activity activity, PayCallback callback) {
        lastPayload = orderPayload;
        answerLater(callback, PAY_TYPE);
    }

    /** The billing page answers later, on the main thread (WeChatPayHelper answers the same way). */
    static void answerLater(final PayCallback callback, final int payType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(payType, -1, "unpaid");
                }
            }
        });
    }
}
