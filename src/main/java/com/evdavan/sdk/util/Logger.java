/*
 * Writes to the Android log under tags that begin with Evdavan-. Debug and info read the volatile
 * flag on each call, so a change made from any thread takes effect on the next call.
 */
package com.evdavan.sdk.util;

import android.util.Log;

/**
 * The SDK's log. Debug and info lines are written only while the debug flag is on
 * (EvdavanPlatform.setDebugMode); warnings and errors always.
 */
public class Logger {

    private static final String PREFIX = "Evdavan-";

    /**
     * Off until setDebugEnabled turns it on.
     */
    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            // String.valueOf logs a null message as the text "null".
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, String.valueOf(msg), t);
    }
}
