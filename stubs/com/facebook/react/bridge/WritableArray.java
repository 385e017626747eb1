// Stand-in for React Native's WritableArray: a JS array, here on a plain list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only maps; React Native's WritableArray is an interface.
 */
public class WritableArray {
    private final List<WritableMap> items = new ArrayList<>();

    public void pushMap(WritableMap map) {
        items.add(map);
    }

    public int size() {
        return items.size();
    }

    public WritableMap getMap(int index) {
        return items.get(index);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
