/*
 * A read-only pay option with a numeric type and a name; with no setters or constructor, its
 * fields are filled only by code that writes them directly.
 */
package com.evdavan.pay.bean;

/** A way to pay the server offers: 1 coins, 6 and 1023 Alipay, 9 WeChat, 8 the extra pay. */
public class PayTypeData {

    private int payType;
    private String name;

    public int getPayType() {
        return payType;
    }

    public String getName() {
        return name;
    }
}
