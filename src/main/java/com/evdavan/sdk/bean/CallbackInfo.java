/*
 * Read-only holder for two texts from the init answer; nothing here sets them, so they start null.
 */
package com.evdavan.sdk.bean;

/** The title and subtitle of the terms page, as the server's init answer gives them. */
public class CallbackInfo {

    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
