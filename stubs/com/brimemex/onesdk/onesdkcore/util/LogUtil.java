package com.brimemex.onesdk.onesdkcore.util;

import android.util.Log;

/** Stand-in for the OneSDK framework's log helper. */
public final class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
