// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A string-keyed map passed between native code and JavaScript, read side. */
public interface ReadableMap {

    boolean hasKey(String name);

    /** The string under name, or null when it is absent or null. */
    String getString(String name);

    /** @throws java.util.NoSuchElementException when name is absent or null */
    int getInt(String name);

    /** @throws java.util.NoSuchElementException when name is absent or null */
    boolean getBoolean(String name);

    /** A copy of every entry, in insertion order of the keys. */
    HashMap<String, Object> toHashMap();
}
