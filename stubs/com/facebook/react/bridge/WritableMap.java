// Stand-in for React Native's WritableMap: a JS object, here on a plain map in insertion order.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A concrete class here; React Native's WritableMap is an interface.
 */
public class WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public int getInt(String key) {
        return (Integer) values.get(key);
    }

    public boolean getBoolean(String key) {
        return (Boolean) values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
