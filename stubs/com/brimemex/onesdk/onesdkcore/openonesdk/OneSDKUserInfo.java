package com.brimemex.onesdk.onesdkcore.openonesdk;

/** Stand-in for the OneSDK framework's role record, submitted on create, enter server and level up. */
public class OneSDKUserInfo {

    private final String roleId;
    private final String roleName;
    private final int zoneId;
    private final String zoneName;

    public OneSDKUserInfo(String roleId, String roleName, int zoneId, String zoneName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    // The host here submits only the role and zone; the rest stays unset.
    public long getRoleCreateTime() {
        return 0;
    }

    public int getLv() {
        return 0;
    }

    public int getVip() {
        return 0;
    }

    public int getBalance() {
        return 0;
    }

    public String getPartyName() {
        return null;
    }
}
