/*
 * A mutable bean for one account as the server gives it: identity, token, contact data, platform
 * code and flags, plus an optional Identification with real-name data. newAccount makes an
 * independent copy with its own Identification, so the copy can be changed without touching the
 * original. The real-name accessors read through identification and give 0 when there is none,
 * which matches the unknown or none codes.
 */
package com.evdavan.sdk.bean;

import com.evdavan.sdk.util.StringUtil;

/**
 * A player's account as the server gives it and AccountDao keeps it. Platform: -1 temporary,
 * 0 evdavan, 1 QQ, 2 Sina, 3 or 93 pwrd, 13 WeChat, 19 TapTap.
 */
public class Account {

    private long userId;
    private String userName;
    private String token;
    private String nick;
    private String avatar;
    private String phone;
    private String showCellphone;
    private String email;
    private String showContactInfo;
    private int platform;
    private boolean gmAccount;
    private boolean currentLoginAccount;
    private boolean newAccount;
    private int qrCodeAccountPlatform;
    private String loginTip;
    private long loginTime;
    private Identification identification;

    public static Account newAccount(Account account) {
        // A null account gives null, so a missing account can be passed in without a check.
        if (account == null) {
            return null;
        }
        Account copy = new Account();
        copy.userId = account.userId;
        copy.userName = account.userName;
        copy.token = account.token;
        copy.nick = account.nick;
        copy.avatar = account.avatar;
        copy.phone = account.phone;
        copy.showCellphone = account.showCellphone;
        copy.email = account.email;
        copy.showContactInfo = account.showContactInfo;
        copy.platform = account.platform;
        copy.gmAccount = account.gmAccount;
        copy.currentLoginAccount = account.currentLoginAccount;
        copy.newAccount = account.newAccount;
        copy.qrCodeAccountPlatform = account.qrCodeAccountPlatform;
        copy.loginTime = account.loginTime;
        // Copied through Identification.copy, so the two accounts never share an Identification
        // object; the strings need no copy because they are immutable.
        copy.identification = Identification.copy(account.identification);
        return copy;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getNick() {
        return nick;
    }

    /** The nick, else the account name. */
    public String getDisplayName() {
        // When StringUtil.isEmpty reports the nick as empty, the account name is used instead: for
        // example, nick "" with userName "player1" gives "player1".
        return StringUtil.isEmpty(nick) ? userName : nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShowCellphone() {
        return showCellphone;
    }

    public void setShowCellphone(String showCellphone) {
        this.showCellphone = showCellphone;
    }

    public String getEmail() {
        return email;
    }

    public String getShowContactInfo() {
        return showContactInfo;
    }

    public int getPlatform() {
        return platform;
    }

    public boolean isTempAccount() {
        // Only platform -1 counts as temporary; every other code, including unlisted ones, does
        // not.
        return platform == -1;
    }

    public boolean isGMAccount() {
        return gmAccount;
    }

    public boolean isCurrentLoginAccount() {
        return currentLoginAccount;
    }

    public void setCurrentLoginAccount(boolean currentLoginAccount) {
        this.currentLoginAccount = currentLoginAccount;
    }

    /** Set by the server's login answer when the account was made by this login. */
    public boolean isNewAccount() {
        return newAccount;
    }

    /** The platform of the phone whose QR code brought this login (1 Android, 3 iOS), else 0. */
    public int getQrCodeAccountPlatform() {
        return qrCodeAccountPlatform;
    }

    /** A notice the server gives with a login, shown to the player. */
    public String getLoginTip() {
        return loginTip;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public Identification getIdentification() {
        return identification;
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public int getRealNameAge() {
        // An account without an Identification reads as age 0.
        return identification == null ? 0 : identification.getAge();
    }

    /** 0 unknown, 1 male, 2 female. */
    public int getRealNameSex() {
        return identification == null ? 0 : identification.getSex();
    }

    /** 0 none, 1 mainland, 2 overseas. */
    public int getRealNameCivicType() {
        return identification == null ? 0 : identification.getCivicType();
    }

    /** The real-name state of an account; an empty real name means not real-named. */
    public static class Identification {

        private String realName;
        private int age;
        private int sex;
        private int civicType;

        static Identification copy(Identification other) {
            // A null Identification gives null, which newAccount relies on for accounts without
            // real-name data.
            if (other == null) {
                return null;
            }
            Identification copy = new Identification();
            copy.realName = other.realName;
            copy.age = other.age;
            copy.sex = other.sex;
            copy.civicType = other.civicType;
            return copy;
        }

        public String getRealName() {
            return realName;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        public int getCivicType() {
            return civicType;
        }

    }
}
