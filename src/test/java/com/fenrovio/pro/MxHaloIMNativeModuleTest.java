/*
 * Drives MxHaloIMNativeModule directly, as JS would through the bridge, against the shared IM
 * server. Each test registers peer accounts, logs a user in and calls module methods with one
 * recording callback. It then checks what reached JS, either as the callback's first argument or
 * as a device event. setUp builds a fresh context and module per test, and tearDown logs out.
 * Every check reads results right after the call, so the tests rely on callbacks and events
 * arriving before each module call returns.
 */
package com.fenrovio.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The IM calls through the module as MxHaloIMPackage gives it. The IM server lives for the whole
 * run, so each test has its own user IDs.
 */
@RunWith(RobolectricTestRunner.class)
public class MxHaloIMNativeModuleTest {
    /**
     * Nonzero, unlike the 0 used to make initIM fail in
     * loginFailsAfterARefusedInitOrWithoutUserSig.
     */
    private static final int APP_ID = 1400000001;

    private final IMServer server = IMServer.getInstance();
    /**
     * Builds the messages that server.send delivers as if a peer sent them. newest also uses it to
     * read history directly, around the module.
     */
    private final V2TIMMessageManager messages = V2TIMManager.getMessageManager();
    /**
     * eventNames and eventData are parallel: the data at index i belongs to the event named at
     * index i, and event relies on that.
     */
    private final List<String> eventNames = new ArrayList<>();
    private final List<WritableMap> eventData = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    /**
     * Keeps only the first argument, which is where every module result checked here arrives.
     */
    private final Callback callback = args -> results.add(args[0]);
    private Application app;
    /**
     * Held as the concrete type so the tests call its methods directly, unlike the example's
     * reflection.
     */
    private MxHaloIMNativeModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // Each test gets its own context and lists. Data is cast to WritableMap because every
        // event the module emits carries a map.
        reactContext.setJSModule((DeviceEventManagerModule.RCTDeviceEventEmitter) (name, data) -> {
            eventNames.add(name);
            eventData.add((WritableMap) data);
        });
        module = (MxHaloIMNativeModule) new MxHaloIMPackage().createNativeModules(reactContext).get(0);
    }

    @After
    public void tearDown() {
        // The no-op callback keeps the logout result out of results. When a test already logged
        // out, the refused second logout is ignored here.
        module.mxHalo_logoutIM(args -> { });
    }

    private void logIn(String userID) {
        // Runs init before every login. The user sig is the user ID plus "-sig", since an empty
        // sig makes login fail with code 1.
        module.mxHalo_initIM(APP_ID);
        module.mxHalo_loginIM(APP_ID, userID, userID + "-sig", callback);
    }

    @SuppressWarnings("unchecked")
    private <T> T last() {
        // The cast to the caller's T is unchecked. A wrong type, such as WritableArray for a map,
        // throws ClassCastException at the assignment.
        return (T) results.get(results.size() - 1);
    }

    private WritableMap event(String name) {
        // lastIndexOf picks the newest event of that name. With none, the result is null and the
        // caller's getString fails the test.
        int index = eventNames.lastIndexOf(name);
        return index < 0 ? null : eventData.get(index);
    }

    private File file(String name, byte[] bytes) throws IOException {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private byte[] copyOf(String name) throws IOException {
        // The module copies sent and received files into getExternalFilesDir(null) under their own
        // names, so this reads that copy.
        return Files.readAllBytes(new File(app.getExternalFilesDir(null), name).toPath());
    }

    /** The newest message of the chat with peer, as the IM server keeps it. */
    private V2TIMMessage newest(String peer) {
        List<V2TIMMessage> page = new ArrayList<>();
        // Asks for one message with no starting message, which gives the newest. The callback runs
        // before getC2CHistoryMessageList returns, so page is filled by the time it is read. An
        // error or an empty chat leaves page empty and get(0) throws.
        messages.getC2CHistoryMessageList(peer, 1, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> msgs) {
                page.addAll(msgs);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        return page.get(0);
    }

    private static void assertError(WritableMap result) {
        // Every failure result has these three keys: result "error", a msg string and a code.
        assertEquals("error", result.getString("result"));
        assertNotNull(result.getString("msg"));
        assertTrue(result.hasKey("code"));
    }

    @Test
    public void initIMInitialisesTheSdkAndLogs() {
        module.mxHalo_initIM(APP_ID);
        // The first thing initIM emits is an sdkLog event of type nativelog.
        assertEquals("sdkLog", eventNames.get(0));
        assertEquals("nativelog", eventData.get(0).getString("type"));
        // No account was added for init-me, yet login succeeds.
        module.mxHalo_loginIM(APP_ID, "init-me", "sig", callback);
        assertTrue(this.<WritableMap>last().getBoolean("succeed"));
    }

    @Test
    public void loginSucceedsThenNewMessagesArriveAsEvents() {
        server.addAccount("login-peer", null, null);
        logIn("login-me");
        assertTrue(this.<WritableMap>last().getBoolean("succeed"));
        server.send("login-peer", "login-me", messages.createTextMessage("hello"));
        // After login, the module's listener turns an incoming text into onRecvTextMessage with
        // the text as content.
        assertEquals("hello", event("onRecvTextMessage").getString("content"));
    }

    @Test
    public void loginStatusIsOneLoggedInAndThreeLoggedOut() {
        logIn("status-me");
        module.mxHalo_getLoginStatus(callback);
        assertEquals(1, this.<WritableMap>last().getInt("status"));
        module.mxHalo_logoutIM(callback);
        module.mxHalo_getLoginStatus(callback);
        assertEquals(3, this.<WritableMap>last().getInt("status"));
    }

    @Test
    public void usersInfoListsTheKnownUsers() {
        server.addAccount("info-ann", "Ann", "face-ann");
        logIn("info-me");
        // info-nobody is unknown and dropped. info-me appears although it was never added with
        // addAccount, so logging in made it known.
        module.mxHalo_getUsersInfo("info-ann,info-nobody,info-me", callback);
        WritableArray users = last();
        // The order follows the request, and level defaults to 0.
        assertEquals(2, users.size());
        assertEquals("info-ann", users.getMap(0).getString("userID"));
        assertEquals("Ann", users.getMap(0).getString("nickname"));
        assertEquals("face-ann", users.getMap(0).getString("faceUrl"));
        assertEquals(0, users.getMap(0).getInt("level"));
        assertEquals("info-me", users.getMap(1).getString("userID"));
    }

    @Test
    public void sendC2CTextMessageSendsTheText() {
        server.addAccount("c2c-peer", null, null);
        logIn("c2c-me");
        module.mxHalo_sendC2CTextMessage("c2c-peer", "hi there", callback);
        assertEquals("success", this.<WritableMap>last().getString("result"));
        // newest reads the server's copy, so this proves the message was stored and not just
        // acknowledged.
        assertEquals("hi there", newest("c2c-peer").getTextElem().getText());
    }

    @Test
    public void sendTextMessagePushesStickerOrTheText() {
        server.addAccount("push-peer", null, null);
        logIn("push-me");
        module.mxHalo_sendTextMessage("push-peer", "[smile]", true, callback);
        assertEquals("success", this.<WritableMap>last().getString("result"));
        // The sticker flag only changes the offline push description to "[Sticker]"; with false it
        // is the text itself.
        assertEquals("[Sticker]", newest("push-peer").getOfflinePushInfo().getDesc());
        module.mxHalo_sendTextMessage("push-peer", "plain words", false, callback);
        assertEquals("plain words", newest("push-peer").getOfflinePushInfo().getDesc());
    }

    @Test
    public void sendSoundMessageSendsACopyOfTheFileAsAudio() throws IOException {
        server.addAccount("sound-peer", null, null);
        logIn("sound-me");
        byte[] bytes = "sound bytes".getBytes();
        module.mxHalo_sendSoundMessage("sound-peer", Uri.fromFile(file("voice.amr", bytes)).toString(), 4, callback);
        assertEquals("success", this.<WritableMap>last().getString("result"));
        // The module sends a copy named like the source, voice.amr, in the external files dir.
        assertArrayEquals(bytes, copyOf("voice.amr"));
        V2TIMMessage sent = newest("sound-peer");
        assertEquals("[Audio]", sent.getOfflinePushInfo().getDesc());
        // The duration argument, 4, is passed through unchanged.
        assertEquals(4, sent.getSoundElem().getDuration());
    }

    @Test
    public void sendImgMessageSendsACopyOfTheFileAsPhotoWithProgress() throws IOException {
        server.addAccount("img-peer", null, null);
        logIn("img-me");
        // 10000 zero bytes are enough to get an upload progress event.
        byte[] bytes = new byte[10000];
        String uri = Uri.fromFile(file("photo.png", bytes)).toString();
        module.mxHalo_sendImgMessage("img-peer", uri, callback);
        assertEquals("success", this.<WritableMap>last().getString("result"));
        assertArrayEquals(bytes, copyOf("photo.png"));
        // The progress event names the uri string JS passed in, not the copy. Its last event
        // reports finished 100.
        assertEquals(uri, event("onImUploadImgProgress").getString("imgUri"));
        assertEquals(100, event("onImUploadImgProgress").getInt("finished"));
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, newest("img-peer").getElemType());
        assertEquals("[Photo]", newest("img-peer").getOfflinePushInfo().getDesc());
    }

    @Test
    public void newMessagesArriveAsEventsOfTheirType() throws IOException {
        server.addAccount("recv-peer", "Rita", null);
        logIn("recv-me");
        byte[] image = "image bytes".getBytes();
        byte[] sound = "sound bytes".getBytes();
        server.send("recv-peer", "recv-me", messages.createTextMessage("text"));
        server.send("recv-peer", "recv-me", messages.createCustomMessage("{\"k\":1}".getBytes()));
        server.send("recv-peer", "recv-me", messages.createImageMessage(file("in.png", image).getPath()));
        server.send("recv-peer", "recv-me", messages.createSoundMessage(file("in.amr", sound).getPath(), 7));
        assertEquals("text", event("onRecvTextMessage").getString("content"));
        // nickname comes from the sender's account, "Rita".
        assertEquals("Rita", event("onRecvTextMessage").getString("nickname"));
        assertEquals("{\"k\":1}", event("onRecvCustomMessage").getString("content"));
        String imageUri = event("onRecvImageMessage").getString("uri");
        // Received files are saved under the external files dir, and uri is that local path.
        assertTrue(imageUri.startsWith(app.getExternalFilesDir(null).getPath()));
        assertArrayEquals(image, Files.readAllBytes(Paths.get(imageUri)));
        assertArrayEquals(sound, Files.readAllBytes(Paths.get(event("onRecvSoundMessage").getString("uri"))));
        // The sound's duration, 7, is carried into the event.
        assertEquals(7, event("onRecvSoundMessage").getInt("duration"));
    }

    @Test
    public void simpleMsgListenerSendsTextAndCustomAsJson() throws JSONException {
        server.addAccount("simple-peer", "Sam", null);
        logIn("simple-me");
        module.mxHalo_addSimpleMsgListener();
        server.send("simple-peer", "simple-me", messages.createTextMessage("yo"));
        server.send("simple-peer", "simple-me", messages.createCustomMessage("data".getBytes()));
        // The simple listener sends each message as a JSON string under "value", with userID,
        // nickname and text.
        JSONObject text = new JSONObject(event("onRecvC2CTextMessage").getString("value"));
        assertEquals("simple-peer", text.getString("userID"));
        assertEquals("Sam", text.getString("nickname"));
        assertEquals("yo", text.getString("text"));
        // The custom message's bytes come back decoded as text.
        assertEquals("data", new JSONObject(event("onRecvC2CCustomMessage").getString("value")).getString("text"));
    }

    @Test
    public void historyCallsBackOnceWithAMapPerMessageOldestFirstAtMostTwenty() {
        server.addAccount("hist-peer", "Hal", null);
        logIn("hist-me");
        server.send("hist-peer", "hist-me", messages.createCustomMessage("first".getBytes()));
        for (int i = 0; i < 20; i++) {
            server.send("hist-peer", "hist-me", messages.createTextMessage("text " + i));
        }
        // Drops the login result so that size 1 proves a single callback.
        results.clear();
        module.mxHalo_getHistoryMessageList("hist-peer", callback);
        assertEquals(1, results.size());
        WritableArray history = last();
        assertEquals(20, history.size());
        WritableMap first = history.getMap(0);
        assertEquals("hist-peer", first.getString("userID"));
        assertEquals("Hal", first.getString("nickname"));
        // 21 messages went in and 20 came back with the custom one first. So the oldest message is
        // kept and one text is left out.
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, first.getInt("type"));
        assertTrue(first.getInt("timestamp") > 0);
    }

    @Test
    public void c2cHistoryPageDownloadsFilesAndMarksTheChatRead() throws IOException {
        server.addAccount("page-peer", null, null);
        // page-me is added so the server can hold its messages before it logs in.
        server.addAccount("page-me", null, null);
        byte[] image = "page image".getBytes();
        server.send("page-peer", "page-me", messages.createImageMessage(file("page.png", image).getPath()));
        server.send("page-peer", "page-me", messages.createTextMessage("after"));
        logIn("page-me");
        module.mxHalo_getC2CHistoryMessageList("page-peer", 10, callback);
        WritableArray page = last();
        assertEquals(2, page.size());
        // This page is newest first ("after" at 0), the reverse of getHistoryMessageList.
        assertEquals("after", page.getMap(0).getString("msgContent"));
        assertEquals("image", page.getMap(1).getString("type"));
        assertArrayEquals(image, Files.readAllBytes(Paths.get(page.getMap(1).getString("uri"))));
        module.mxHalo_getConversationList(callback);
        // Fetching the page marked the chat read, so its unread count is 0.
        assertEquals(0, this.<WritableArray>last().getMap(0).getInt("unreadCount"));
    }

    @Test
    public void markReadZeroesTheUnreadCount() {
        server.addAccount("read-peer", null, null);
        logIn("read-me");
        server.send("read-peer", "read-me", messages.createTextMessage("unread"));
        module.mxHalo_markC2CMessageAsRead("read-peer", callback);
        assertEquals("success", this.<WritableMap>last().getString("result"));
        module.mxHalo_getConversationList(callback);
        // Marking read sets the unread count to 0 from 1.
        assertEquals(0, this.<WritableArray>last().getMap(0).getInt("unreadCount"));
    }

    @Test
    public void conversationListShowsTheChatsLatestFirst() {
        server.addAccount("conv-old", "Olga", "face-olga");
        server.addAccount("conv-new", null, null);
        logIn("conv-me");
        server.send("conv-old", "conv-me", messages.createTextMessage("first"));
        server.send("conv-old", "conv-me", messages.createTextMessage("second"));
        module.mxHalo_sendC2CTextMessage("conv-new", "latest", callback);
        module.mxHalo_getConversationList(callback);
        WritableArray list = last();
        assertEquals(2, list.size());
        WritableMap newer = list.getMap(0);
        assertEquals("c2c_conv-new", newer.getString("conv_id"));
        // With no nickname, showname falls back to the user ID.
        assertEquals("conv-new", newer.getString("showname"));
        assertEquals("latest", newer.getString("lastMessage"));
        assertEquals(0, newer.getInt("unreadCount"));
        WritableMap older = list.getMap(1);
        // Type 1 is a one-to-one chat here.
        assertEquals(1, older.getInt("type"));
        assertEquals("conv-old", older.getString("userID"));
        assertEquals("Olga", older.getString("showname"));
        assertEquals("face-olga", older.getString("faceUrl"));
        assertEquals(2, older.getInt("unreadCount"));
        assertEquals("second", older.getString("lastMessage"));
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, older.getInt("lastMessageType"));
        assertTrue(older.getInt("lastMessageTime") > 0);
        // After clearing the history, lastMessage is "" and its type is NONE. The chat keeps its
        // place at index 1.
        server.clearHistory("conv-me", "conv-old");
        module.mxHalo_getConversationList(callback);
        WritableMap cleared = this.<WritableArray>last().getMap(1);
        assertEquals("", cleared.getString("lastMessage"));
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_NONE, cleared.getInt("lastMessageType"));
    }

    @Test
    public void deleteConversationRemovesItFromTheList() {
        server.addAccount("del-peer", null, null);
        logIn("del-me");
        module.mxHalo_sendC2CTextMessage("del-peer", "bye", callback);
        // The conversation ID is "c2c_" plus the peer's ID, as in the list's conv_id.
        module.mxHalo_deleteConversation("c2c_del-peer", callback);
        assertEquals("success", this.<WritableMap>last().getString("result"));
        module.mxHalo_getConversationList(callback);
        assertEquals(0, this.<WritableArray>last().size());
    }

    @Test
    public void logoutStopsMessageEventsUntilTheNextLogin() {
        server.addAccount("out-peer", null, null);
        logIn("out-me");
        module.mxHalo_logoutIM(callback);
        assertTrue(this.<WritableMap>last().getBoolean("succeed"));
        server.send("out-peer", "out-me", messages.createTextMessage("too late"));
        // Messages sent while logged out are not delivered as events.
        assertFalse(eventNames.contains("onRecvTextMessage"));
        logIn("out-me");
        server.send("out-peer", "out-me", messages.createTextMessage("back"));
        // Exactly one event after logging in again. The "too late" message is not replayed, and
        // the listener is not added twice.
        assertEquals(1, Collections.frequency(eventNames, "onRecvTextMessage"));
    }

    @Test
    public void loginFailsAfterARefusedInitOrWithoutUserSig() {
        module.mxHalo_initIM(0);
        // initIM with 0 emits exactly four sdkLog events and nothing else.
        assertEquals(Collections.nCopies(4, "sdkLog"), eventNames);
        module.mxHalo_loginIM(APP_ID, "fail-me", "sig", callback);
        WritableMap refused = last();
        assertFalse(refused.getBoolean("succeed"));
        // Login after a refused init fails with code 1 and a message.
        assertEquals(1, refused.getInt("code"));
        assertNotNull(refused.getString("message"));
        module.mxHalo_initIM(APP_ID);
        module.mxHalo_loginIM(APP_ID, "fail-me", "", callback);
        // An empty user sig also fails with code 1, even after a good init.
        assertFalse(this.<WritableMap>last().getBoolean("succeed"));
        assertEquals(1, this.<WritableMap>last().getInt("code"));
    }

    @Test
    public void failedSendsReadsDeletesAndLogoutReachJs() {
        server.addAccount("err-peer", null, null);
        logIn("err-me");
        module.mxHalo_sendC2CTextMessage("err-nobody", "lost", callback);
        assertError(last());
        module.mxHalo_sendTextMessage("err-nobody", "lost", false, callback);
        assertError(last());
        // The missing file fails the send. Because the uri is opened before the copy is created,
        // no missing.png is left behind.
        module.mxHalo_sendImgMessage("err-peer", "file:///nowhere/missing.png", callback);
        assertError(last());
        assertFalse(new File(app.getExternalFilesDir(null), "missing.png").exists());
        module.mxHalo_markC2CMessageAsRead("err-nobody", callback);
        assertError(last());
        module.mxHalo_deleteConversation("c2c_err-nobody", callback);
        assertError(last());
        module.mxHalo_logoutIM(callback);
        // The second logout, made while already logged out, is refused with a code and a message.
        module.mxHalo_logoutIM(callback);
        WritableMap refused = last();
        assertFalse(refused.getBoolean("succeed"));
        assertTrue(refused.hasKey("code"));
        assertNotNull(refused.getString("message"));
    }
}
