// Stand-in for React Native's WritableNativeMap, a WritableMap on a plain map.
package com.facebook.react.bridge;

public class WritableNativeMap extends WritableMap {
}
