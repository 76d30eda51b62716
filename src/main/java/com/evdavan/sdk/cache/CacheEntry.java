/*
 * Mutable bitmap and millisecond time; Cache.get compares that time with System.currentTimeMillis,
 * so it must be set when storing.
 */
package com.evdavan.sdk.cache;

import android.graphics.Bitmap;

/** One cached image and when it was fetched. */
public class CacheEntry {

    private Bitmap bitmap;
    private long time;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
