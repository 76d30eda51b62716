/*
 * Callback for a single integer login state.
 */
package com.evdavan.sdk.lite;

/** Hears each login result code CorePlatform hands the game's login listener (1 success .. 6). */
public interface OnLiteLoginStateListener {
    void onLoginStateChanged(int state);
}
