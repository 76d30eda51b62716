/*
 * Read-only float-window settings whose field initialisers give the defaults: enabled true,
 * keepAfterLogout false.
 */
package com.evdavan.sdk.bean;

/** The server's float-window config for the app; a field the answer leaves out keeps its default. */
public class FloatConfig {

    /** The server's switch: false keeps the float view off whatever the game sets. */
    private boolean enabled = true;
    /** True leaves the float view on the screen after a logout. */
    private boolean keepAfterLogout;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isKeepAfterLogout() {
        return keepAfterLogout;
    }
}
