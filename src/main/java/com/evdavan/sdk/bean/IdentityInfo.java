/*
 * One public field with no checks, null until something sets it.
 */
package com.evdavan.sdk.bean;

/** The id number the account was real-named with, as the server keeps it. */
public class IdentityInfo {

    public String idNo;
}
