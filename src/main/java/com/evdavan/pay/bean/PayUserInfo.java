/*
 * Plain holder for the payer. PayHelper.buildOrderParams sends its channel, extra, token and user
 * id, and getExtraPayConfig reads extra.
 */
package com.evdavan.pay.bean;

/** Who pays: the logged-in player's uid and token, and the pay channel and extra config kept at login. */
public class PayUserInfo {

    /**
     * A long id; buildOrderParams sends e.g. 42 as "42".
     */
    private long userId;
    private String token;
    private boolean tempAccount;
    private String channel;
    private String extra;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTempAccount(boolean tempAccount) {
        this.tempAccount = tempAccount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
