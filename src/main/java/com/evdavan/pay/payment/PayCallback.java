/*
 * Three ends of a billing payment, each with the pay type so one callback can serve several
 * services; only onFail adds a code and a message.
 */
package com.evdavan.pay.payment;

/** How a billing service's payment ended; payType is 9 for WeChat and 6 for Alipay. */
public interface PayCallback {

    void onSuccess(int payType);

    void onCancel(int payType);

    void onFail(int payType, int code, String msg);
}
