/*
 * Wraps one shared Gson instance, created in the static initializer, behind static helpers. The
 * helpers parse JSON strings or JsonElement trees into a class or a generic Type and serialise
 * objects back to JSON.
 */
package com.galmeto.kkcommon.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GsonUtil {
    private static Gson gson = null;
    static {
        if (gson == null) {
            gson = new Gson();
        }
    }
    public static <T> T fromJson(String gsonString, Class<T> cls)
    {
        return gson.fromJson(gsonString, cls);
    }
    public static <T> T fromJsonElement(JsonElement e, Class<T> cls)
    {
        return gson.fromJson(e, cls);
    }
    public static <T> T fromJsonType(String gsonString, Type type)
    {
        return gson.fromJson(gsonString, type);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
