/*
 * Classifies a scanned code by its private type through four boolean tests, and carries the game
 * name, QR value and PC app id as public fields callers may set. Each test compares type with one
 * constant, so exactly one of isValid, isNeedConfirm and isPending can be true.
 */
package com.evdavan.sdk.bean;

/**
 * A scanned QR code as the server reads it (type 1 PC login, 2 auth, 3 charge, others unhandled),
 * and the PC-login details kept while the player changes account.
 */
public class ScanCodeInfo {

    public static final int TYPE_PC_LOGIN = 1;
    public static final int TYPE_AUTH = 2;
    public static final int TYPE_CHARGE = 3;

    public String gameName;
    public String qrValue;
    public String pcAppId;

    private int type;
    private boolean authorized;
    private long orderId;
    private long userId;
    private String token;

    /** A PC-login code waiting for the player's confirmation. */
    public boolean isValid() {
        return type == TYPE_PC_LOGIN;
    }

    /** A charge code: its order waits to be paid here. */
    public boolean isNeedConfirm() {
        return type == TYPE_CHARGE;
    }

    /** An auth code, which the PC side waits on until someone authorises it. */
    public boolean isPending() {
        return type == TYPE_AUTH;
    }

    /** An auth code already authorised; userId and token name who did. */
    public boolean isAuthorized() {
        // Needs both the auth type and the flag, so authorized set on any other type of code is
        // ignored.
        return type == TYPE_AUTH && authorized;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPcAppId() {
        return pcAppId;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
