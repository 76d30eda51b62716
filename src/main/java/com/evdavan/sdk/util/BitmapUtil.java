/*
 * Shrinks avatar bitmaps to fit a square of MAX_SIZE_DP, converted to pixels.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtil {

    /** Avatars are drawn at most this size, so a larger download is scaled down before it is kept. */
    private static final int MAX_SIZE_DP = 96;

    /** The bitmap scaled down to fit MAX_SIZE_DP, keeping its aspect. */
    public static Bitmap prepareBitmap(Context context, Bitmap bitmap) {
        int max = DensityUtil.dp2px(context, MAX_SIZE_DP);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= max && height <= max) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit. At density 2, max is 192, so a 400x200 bitmap
        // scales by 0.48 to 192x96. Math.max keeps very thin images at least one pixel wide.
        float scale = Math.min((float) max / width, (float) max / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
