/*
 * Rejects taps that come within 800 ms of the last accepted tap; the one timestamp is shared by
 * every caller.
 */
package com.evdavan.sdk.util;

import android.os.SystemClock;

public class ClickUtil {

    private static final long MIN_INTERVAL = 800;

    /**
     * Starting at minus the interval lets a first call at elapsed time 0 pass, since 0 - (-800) is
     * not below 800.
     */
    private static long lastClickTime = -MIN_INTERVAL;

    /** True when called again within MIN_INTERVAL of the last accepted click. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
