/*
 * Builds one Gson lazily and shares it among all callers; every toJson and fromJson overload goes
 * through it.
 */
package com.ys7.saas.common.core.dclog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * json解析工具类
 */
public class JsonUtils {

    private static Gson gson;

    private static Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtils.class) {
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    // The chained calls configure this builder itself, so the create() on the next
                    // line picks up their settings: nulls are written as null, characters such as
                    // '<' are not HTML-escaped, object map keys are written as arrays, and dates
                    // use yyyy-MM-dd HH:mm:ss:SSS.
                    builder.setDateFormat("yyyy-MM-dd HH:mm:ss:SSS").disableHtmlEscaping().enableComplexMapKeySerialization().serializeNulls().create();
                    gson = builder.create();
                }
            }
        }
        return gson;
    }

    public static String toJson(Object obj) {
        return getGson().toJson(obj);
    }


    public static <T> T fromJson(Reader json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static <T> T fromJson(Reader json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }
}
