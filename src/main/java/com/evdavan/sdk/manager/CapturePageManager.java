/*
 * Holds at most one capture page, behind a weak reference, so the page can still be collected once
 * it is gone. register replaces any earlier page. close clears the reference first and then
 * finishes the page unless it is already finishing, so a second close does nothing.
 */
package com.evdavan.sdk.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Knows the open face-capture page, so the auth flow can close it once the picture is taken. */
public class CapturePageManager {

    private static final CapturePageManager INSTANCE = new CapturePageManager();

    private WeakReference<Activity> page = new WeakReference<Activity>(null);

    private CapturePageManager() {
    }

    public static CapturePageManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        page = new WeakReference<Activity>(activity);
    }

    public void close() {
        Activity activity = page.get();
        page = new WeakReference<Activity>(null);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
