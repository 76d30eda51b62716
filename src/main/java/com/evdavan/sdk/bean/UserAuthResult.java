/*
 * Read-only user id and auth type; nothing here sets them, so both start at 0.
 */
package com.evdavan.sdk.bean;

/** Who authorised a QR value, and how: authType 1 mobile, 2 identity. */
public class UserAuthResult {

    private long userId;
    private int authType;

    public long getUserId() {
        return userId;
    }

    public int getAuthType() {
        return authType;
    }
}
