/*
 * Immutable uid and token pair fixed in the constructor; the token is kept as given, even null.
 */
package com.evdavan.sdk.bean;

/** The account that authorised a scanned QR code. */
public class UserAuthInfo {

    private final long uid;
    private final String token;

    public UserAuthInfo(long uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
