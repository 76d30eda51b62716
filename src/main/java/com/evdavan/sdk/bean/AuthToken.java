/*
 * Mutable public pair of token text and the step type that produced it.
 */
package com.evdavan.sdk.bean;

/** What an auth step hands over for the server to verify: 101 a one-click token, 103 an SMS ticket. */
public class AuthToken {

    public String token;
    public int type;
}
