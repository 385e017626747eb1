// Stand-in for React Native's ViewManager; this library has no views.
package com.facebook.react.uimanager;

/**
 * Neither generic nor abstract here, unlike React Native.
 */
public class ViewManager {
}
