/*
 * Checks that an activity exists and is neither finishing nor destroyed, so a dialog can still be
 * attached to it.
 */
package com.evdavan.sdk.util;

import android.app.Activity;

/** Checks on activities the SDK shows things on. */
public class ActivityUtil {

    /** Whether a dialog may still be shown on activity. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
