/*
 * Every lookup goes through getId, which asks Resources.getIdentifier for the name and type in the
 * context's own package. When nothing matches, it logs a warning and answers 0.
 */
package com.evdavan.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the host application's package, so the SDK's code needs no R.
 */
public class ResourceHelper {

    private static final String TAG = "ResourceHelper";

    public static int getId(Context context, String name, String type) {
        // A null context or name answers 0 without a warning.
        if (context == null || name == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Logger.warn(TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }

    /** The string, or "" when there is none of that name. */
    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        // A missing name gives "" here and 0 in getColor instead of an exception. A mistyped name
        // therefore shows as blank text or a fully transparent colour, and only the log warning
        // reveals it.
        return id == 0 ? "" : context.getString(id);
    }

    /** The colour value itself (not its id). */
    public static int getColor(Context context, String name) {
        int id = getId(context, name, "color");
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }
}
