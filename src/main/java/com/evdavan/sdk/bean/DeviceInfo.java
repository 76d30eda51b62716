/*
 * Mutable holder for device details from the init answer, with a setter for each field.
 */
package com.evdavan.sdk.bean;

/** What the server's init answer tells about this device: a type, a text and a count. */
public class DeviceInfo {

    /**
     * Sent as the deviceType entry of analytics parameters by CommonParams.buildParams(Context).
     */
    private int type;
    private String text;
    private int count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
