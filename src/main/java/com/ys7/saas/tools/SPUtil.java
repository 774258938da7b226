/*
 * Every accessor goes through the one static SharedPreferences that init opens, so calling any of
 * them before init throws a NullPointerException. Writes use apply, which updates the in-memory
 * copy at once and saves to disk in the background.
 */
package com.ys7.saas.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences store; init must run before any read or write.
 */
public class SPUtil {

    private static final String NAME = "saas_sp";

    private static SharedPreferences preferences;

    /**
     * Calling it again reopens the same named store in private mode.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under its own type; anything else as its text.
     */
    public static void put(String key, Object value) {
        // Each call makes one editor, and the apply at the end commits the single entry set below.
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            // Stored as an int, so reading this key with getLong throws ClassCastException.
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types go in as text, so a 1.5d double is stored as "1.5" and must be read with
            // getString. A null value is passed through as a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
