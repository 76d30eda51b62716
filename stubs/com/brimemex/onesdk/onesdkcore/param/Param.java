package com.brimemex.onesdk.onesdkcore.param;

/** Stand-in for the OneSDK framework's config value: text read as the type the channel asks for. */
public class Param {

    private final String value;

    public Param(String value) {
        this.value = value;
    }

    public int getIntValue() {
        return Integer.parseInt(value.trim());
    }

    public boolean getBooleanValue() {
        return Boolean.parseBoolean(value.trim());
    }

    public float getFloatValue() {
        return Float.parseFloat(value.trim());
    }

    public String getStringValue() {
        return value;
    }
}
