/*
 * Read-only holder for the WM account name and uid; nothing here sets the fields, so both start
 * null.
 */
package com.evdavan.sdk.bean;

/** The WM passport bound to an account: its account name and uid. */
public class ActivityWmPassport {

    private String wmAccount;
    private String wmUid;

    public String getWmAccount() {
        return wmAccount;
    }

    public String getWmUid() {
        return wmUid;
    }
}
