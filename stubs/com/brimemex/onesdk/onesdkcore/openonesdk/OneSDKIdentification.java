package com.brimemex.onesdk.onesdkcore.openonesdk;

/** Stand-in for the OneSDK framework's real-name record of the player, as a channel reports it. */
public class OneSDKIdentification {

    public enum Sex {
        UNKNOWN, MALE, FEMALE
    }

    public enum CitizenType {
        UNIDENTIFICATION, MAINLAND, OVERSEAS
    }

    private boolean canIdentification;
    private boolean hasIdentification;
    private int age;
    private Sex sex = Sex.UNKNOWN;
    private CitizenType citizenType = CitizenType.UNIDENTIFICATION;

    public boolean isCanIdentification() {
        return canIdentification;
    }

    public void setCanIdentification(boolean canIdentification) {
        this.canIdentification = canIdentification;
    }

    public boolean isHasIdentification() {
        return hasIdentification;
    }

    public void setHasIdentification(boolean hasIdentification) {
        this.hasIdentification = hasIdentification;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public CitizenType getCitizenType() {
        return citizenType;
    }

    public void setCitizenType(CitizenType citizenType) {
        this.citizenType = citizenType;
    }
}
