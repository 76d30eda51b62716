/*
 * Two choices that select which kind of account check runs.
 */
package com.evdavan.sdk.lite.params;

/** What authAccount checks: the bound phone or the real-name identity. */
public enum AuthType {
    MOBILE,
    IDENTITY
}
