/*
 * Shows a short toast through the application context from any thread, posting to the main looper
 * when called from another thread.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /** Shows a short toast; from a background thread it is posted to the main thread. */
    public static void show(final Context context, final String msg) {
        // A null context and blank text show nothing; that includes the "" ResourceHelper returns
        // for a missing string.
        if (context == null || StringUtil.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
