/*
 * Checks the package's wiring from the host's side. The package yields exactly one module, named
 * MxHaloIMNativeModule, and an event the module emits during initIM reaches the emitter set on the
 * context.
 */
package com.fenrovio.pro;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MxHaloIMPackageTest {

    @Test
    public void packageGivesTheModuleByNameAndItsEventsReachTheHost() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        reactContext.setJSModule((DeviceEventManagerModule.RCTDeviceEventEmitter) (name, data) ->
                events.add(name + " " + ((WritableMap) data).getString("type")));

        List<NativeModule> modules = new MxHaloIMPackage().createNativeModules(reactContext);
        assertEquals(1, modules.size());
        assertEquals("MxHaloIMNativeModule", modules.get(0).getName());

        ((MxHaloIMNativeModule) modules.get(0)).mxHalo_initIM(1400000001);
        // Proves sdkLog of type nativelog is the first thing initIM emits.
        assertEquals("sdkLog nativelog", events.get(0));
    }
}
