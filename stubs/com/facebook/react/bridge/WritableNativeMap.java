// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

/** A writable map held on the Java side: it keeps what is put and gives it back. */
public class WritableNativeMap implements WritableMap {

    private final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

    public WritableNativeMap() {
    }

    @Override
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        entries.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    @Override
    public boolean hasKey(String name) {
        return entries.containsKey(name);
    }

    @Override
    public String getString(String name) {
        Object value = entries.get(name);
        return value == null ? null : (String) value;
    }

    @Override
    public int getInt(String name) {
        return ((Number) present(name)).intValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) present(name);
    }

    @Override
    public java.util.HashMap<String, Object> toHashMap() {
        return new LinkedHashMap<>(entries);
    }

    private Object present(String name) {
        Object value = entries.get(name);
        if (value == null) {
            throw new NoSuchElementException("no value for key " + name);
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WritableNativeMap && entries.equals(((WritableNativeMap) o).entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
