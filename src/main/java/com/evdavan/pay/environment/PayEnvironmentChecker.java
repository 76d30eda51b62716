/*
 * Caches whether external storage is mounted. init samples the state once into a static flag, and
 * isReady returns that cached value, false until init has run. isSdCardAvailable checks the live
 * state on each call.
 */
package com.evdavan.pay.environment;

import android.os.Environment;

import com.evdavan.sdk.util.Logger;

/**
 * Whether external storage is usable: checked once storage permission is granted (init) and read
 * before the charge records are synced (isReady).
 */
public class PayEnvironmentChecker {

    private static final String TAG = "PayEnvironmentChecker";

    /**
     * volatile so a value written by init on one thread is seen by isReady on another.
     */
    private static volatile boolean ready;

    public static void init() {
        ready = isSdCardAvailable();
        Logger.info(TAG, "init: ready = " + ready);
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
