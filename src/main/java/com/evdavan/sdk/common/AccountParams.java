/*
 * Holds only two constant values for the source extra, with no state or logic.
 */
package com.evdavan.sdk.common;

/** Where a phone page was opened from, passed to it as "source". */
public class AccountParams {

    public static final String SOURCE_BIND_PHONE = "bind_phone";
    public static final String SOURCE_PHONE_VERIFICATION = "phone_verification";
}
