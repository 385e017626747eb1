/*
 * Runs one Robolectric session through the module the way a chat screen would. It sets up accounts
 * and sample files, then initialises and logs in, and receives a peer's messages of four kinds. It
 * sends each kind back, reads history, conversations and users, then deletes a chat, logs out and
 * tries the static helpers. Control goes through call, which finds each method by reflection.
 * Every answer comes back through a printing Callback or the printing event emitter set on the
 * context. Nothing is asserted here; MxHaloIMNativeModuleTest checks the same calls.
 */
package com.fenrovio.pro;

import android.app.Application;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Plays the JS host of a chat screen: registers the package, listens to the module's events and
 * calls its @ReactMethods by name, printing what JS would get. A peer, bob, is played through the
 * IM stand-in's server. Run: mvn -B -q test -Dtest=MxHaloIMExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MxHaloIMExample {
    /**
     * Any nonzero app ID is accepted. In MxHaloIMNativeModuleTest, initIM with 0 is the case that
     * makes a later login fail.
     */
    private static final int APP_ID = 1400000001;

    /**
     * Typed only as NativeModule. call reflects on its runtime class, so the module's methods are
     * reached without a cast.
     */
    private NativeModule module;

    /** Calls a @ReactMethod by name, as the bridge does for JS. */
    private void call(String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included, in no fixed order. The first
        // method with the name and the annotation is invoked. invoke unboxes the Object arguments,
        // so the boxed APP_ID reaches an int parameter.
        for (Method method : module.getClass().getMethods()) {
            // Only @ReactMethod methods match, because those are what the bridge exposes to JS.
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                // An exception inside the method comes out wrapped in InvocationTargetException
                // and fails the run.
                method.invoke(module, args);
                return;
            }
        }
        // A misspelt name, or one without @ReactMethod, stops the run instead of being skipped
        // silently.
        throw new NoSuchMethodException(name);
    }

    private static Callback print(String name) {
        // Prints the label and every argument the module passes, using Arrays.toString on the
        // varargs array.
        return args -> System.out.println("cb " + name + " " + Arrays.toString(args));
    }

    @Test
    public void chatScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // Must be set before initIM, which already emits an sdkLog event. Every event the module
        // sends through RCTDeviceEventEmitter lands in this lambda.
        reactContext.setJSModule((DeviceEventManagerModule.RCTDeviceEventEmitter) (event, data) ->
                System.out.println("event " + event + " " + data));
        // createNativeModules returns exactly one module, as MxHaloIMPackageTest checks.
        module = new MxHaloIMPackage().createNativeModules(reactContext).get(0);
        System.out.println("module " + module.getName());

        // Arguments are user ID, nickname and face URL, which come back as nickname and faceUrl.
        // carol is never added, so the calls to her below show the error path.
        IMServer server = IMServer.getInstance();
        server.addAccount("alice", "Alice", "https://faces.invalid/alice.png");
        server.addAccount("bob", "Bob", "https://faces.invalid/bob.png");
        File photo = new File(app.getFilesDir(), "photo.png");
        // The bytes are arbitrary text. The module only copies these files and never decodes them.
        Files.write(photo.toPath(), "photo bytes".getBytes());
        File voice = new File(app.getFilesDir(), "voice.amr");
        Files.write(voice.toPath(), "voice bytes".getBytes());

        // Order matters: initIM before loginIM, and login before anything that needs a user.
        call("mxHalo_initIM", APP_ID);
        call("mxHalo_loginIM", APP_ID, "alice", "alice-sig", print("login"));
        call("mxHalo_getLoginStatus", print("loginStatus"));
        ((MxHaloIMNativeModule) module).mxHalo_addSimpleMsgListener();

        // Each message is delivered from bob to alice and arrives as an event named for its type,
        // such as onRecvTextMessage. The image and sound files are copied into the external files
        // dir, and the sound keeps its duration of 3. The simple listener added above also emits
        // onRecvC2CTextMessage and onRecvC2CCustomMessage for the text and custom ones.
        V2TIMMessageManager messages = V2TIMManager.getMessageManager();
        server.send("bob", "alice", messages.createTextMessage("Hi Alice"));
        server.send("bob", "alice", messages.createCustomMessage("{\"gift\":1}".getBytes()));
        server.send("bob", "alice", messages.createImageMessage(photo.getPath()));
        server.send("bob", "alice", messages.createSoundMessage(voice.getPath(), 3));

        call("mxHalo_sendC2CTextMessage", "bob", "Hello Bob", print("sendC2CText"));
        // When the flag is false, the offline push description is the text itself. With true, as
        // on the next call, it is "[Sticker]".
        call("mxHalo_sendTextMessage", "bob", "How are you?", false, print("sendText"));
        call("mxHalo_sendTextMessage", "bob", "[smile]", true, print("sendSticker"));
        call("mxHalo_sendImgMessage", "bob", Uri.fromFile(photo).toString(), print("sendImg"));
        call("mxHalo_sendSoundMessage", "bob", Uri.fromFile(voice).toString(), 3, print("sendSound"));
        // carol has no account, so the callback gets a map with result "error", a msg and a code.
        call("mxHalo_sendTextMessage", "carol", "Anyone?", false, print("sendTextToUnknown"));

        // One callback with at most twenty messages, oldest first.
        call("mxHalo_getHistoryMessageList", "bob", print("history"));
        call("mxHalo_getConversationList", print("conversations"));
        // This page comes newest first. It also downloads image and sound files and marks the chat
        // with bob read.
        call("mxHalo_getC2CHistoryMessageList", "bob", 20, print("c2cHistory"));
        call("mxHalo_markC2CMessageAsRead", "bob", print("markRead"));
        // IDs are comma-separated. carol is unknown and is left out, so two users come back.
        call("mxHalo_getUsersInfo", "alice,bob,carol", print("usersInfo"));
        // A conversation ID is "c2c_" followed by the peer's user ID.
        call("mxHalo_deleteConversation", "c2c_bob", print("deleteConversation"));
        call("mxHalo_getConversationList", print("conversations"));
        call("mxHalo_logoutIM", print("logout"));
        // Status 3 after logout, where it was 1 while logged in.
        call("mxHalo_getLoginStatus", print("loginStatus"));

        // The static helpers, for Java callers.
        System.out.println("isEmail " + MxHaloIMNativeModule.halohwhw_isEmail("alice@mail.example.com"));
        System.out.println("isMobileNumber " + MxHaloIMNativeModule.halohwhw_isMobileNumber("13812345678"));
        // Picks 3 of the 5 items and leaves the input array unchanged.
        System.out.println("shuffle " + Arrays.toString(MxHaloIMNativeModule.halohwhw_shuffle(new int[]{1, 2, 3, 4, 5}, 3)));
        System.out.println("getFileName " + MxHaloIMNativeModule.mxHalo_getFileName(Uri.fromFile(photo)));
        // Looks the name up through the context's package name and gives -1 when there is no such
        // field, as the helpers test shows.
        System.out.println("getString " + MxHaloIMNativeModule.halohwhw_getString(app, "app_name"));
        // android.R.raw.loaderror is a framework raw resource, so the call needs no app resources.
        // Only the line count is printed.
        System.out.println("geFileToListFromRaw " + MxHaloIMNativeModule.halohwhw_geFileToListFromRaw(app, android.R.raw.loaderror).size() + " lines");
    }
}
