/*
 * deser parses JSON into the given reflective Type with one shared Gson instance and returns it
 * untyped, so callers cast.
 */
package com.yn.blockchainproject.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static Object deser(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
