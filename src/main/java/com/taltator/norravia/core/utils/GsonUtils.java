/*
 * Wraps one shared Gson instance that turns objects into JSON text and JSON text into a requested
 * type.
 */
package com.taltator.norravia.core.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String gsonToString(Object object) {
        return gson.toJson(object);
    }

    /**
     * null for empty or malformed text.
     */
    public static <T> T gsonToBean(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse failure, including JSON that does not fit the type, is printed and becomes
            // null.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
