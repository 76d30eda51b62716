package com.tencent.cloud.huiyansdkface.normal.tools;

import android.util.Log;

/** Stand-in for the Tencent face verify log helper: writes errors to the Android log. */
public class WLogger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
