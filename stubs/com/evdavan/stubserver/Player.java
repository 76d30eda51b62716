package com.evdavan.stubserver;

/** A player kept by the server stand-in; serialised as the SDK's Account when answering. */
public class Player {
    public long uid;
    public String name;
    public String password;
    public String token;
    public String phone;
    public String email;
    public String nick;
    public String avatar;
    /** -1 temporary, 0 evdavan, 13 WeChat, ... */
    public int platform;
    public String realName;
    public String idNo;
    public int age;
    public int sex;
    public int civicType;
    public boolean gm;
    public boolean temp;
    public boolean newAccount;
    /** The device platform (1 Android, 3 iOS) of the phone whose QR code brought this login. */
    public int qrCodePlatform;
    /** A notice the login answer carries. */
    public String loginTip;
    public long coins;
    public String wmAccount;
    public String wmUid;
}
