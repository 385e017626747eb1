// Stand-in for React Native's ReactApplicationContext: the app's context, through which native
// code reaches the JS modules that the host (here the example or a test) sets on it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
    private Object jsModule;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** For the host: the JS module that getJSModule returns. */
    public void setJSModule(Object jsModule) {
        this.jsModule = jsModule;
    }

    /**
     * This stub returns the one object set by setJSModule for every interface. Asking for a type
     * that object does not implement throws ClassCastException, and null comes back before
     * setJSModule. React Native looks up a separate module for each interface.
     */
    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(jsModule);
    }
}
