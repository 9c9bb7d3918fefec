/*
 * Wraps one shared Gson instance for parsing and writing JSON. Gson instances can be shared
 * between threads.
 */
package com.minovex.library.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * Takes a Type, such as one from a TypeToken, for generic targets like lists.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
