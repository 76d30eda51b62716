/*
 * Turns JSON text into objects and back with one shared Gson; reading gives null for null text or
 * any runtime exception Gson throws, so callers test for null and never catch.
 */
package com.evdavan.sdk.network;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON through Gson; unreadable input gives null. */
public class JsonParser {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Widened to Type so both overloads share the null check and exception handling below.
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
