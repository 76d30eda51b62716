/*
 * Keeps one int under a fixed preference key through PreferenceManager: saveLastPayType overwrites
 * it and getLastPayType reads it back. The store itself is an eagerly built singleton with no
 * state of its own.
 */
package com.evdavan.pay.payment;

import android.content.Context;

import com.evdavan.sdk.manager.PreferenceManager;

/** The pay type the player chose last, so the pay page selects it next time. */
public class PayTypeStore {

    /**
     * Changing this key drops every stored choice, since reads then fall back to -1.
     */
    private static final String KEY_LAST_PAY_TYPE = "evdavan_preference_last_pay_type";

    private static final PayTypeStore INSTANCE = new PayTypeStore();

    public static PayTypeStore getInstance() {
        return INSTANCE;
    }

    private PayTypeStore() {
    }

    public void saveLastPayType(Context context, int payType) {
        PreferenceManager.getInstance().putInt(context, KEY_LAST_PAY_TYPE, payType);
    }

    /** -1 while none was chosen. */
    public int getLastPayType(Context context) {
        return PreferenceManager.getInstance().getInt(context, KEY_LAST_PAY_TYPE, -1);
    }
}
