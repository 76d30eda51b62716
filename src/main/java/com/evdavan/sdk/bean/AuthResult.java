/*
 * Read-only holder for the one-click auth service's answer, with several text fields describing
 * the outcome and a token.
 */
package com.evdavan.sdk.bean;

/**
 * The one-click auth service's answer (its JSON read as is). resultCode may come as a number or as
 * numeric text; 103000 is success.
 */
public class AuthResult {

    /**
     * Held as an int; a missing resultCode stays 0, which is not the success value 103000.
     */
    private int resultCode;
    private String desc;
    private String message;
    private String resultDesc;
    private String token;
    private String authType;
    private String authTypeDes;
    private String phoneInfo;

    public int getResultCode() {
        return resultCode;
    }

    public String getDesc() {
        return desc;
    }

    public String getMessage() {
        return message;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getToken() {
        return token;
    }

    public String getAuthType() {
        return authType;
    }

    public String getAuthTypeDes() {
        return authTypeDes;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }
}
