// Stand-in for the Tencent IM SDK's V2TIMManager: this device's session with the in-memory
// IMServer. Callbacks run at once on the caller's thread.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();

    private final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();
    private boolean initialized;
    /** The user logged in on this device, or null. */
    String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    /** Refuses an app ID of 0 or less, leaving the SDK uninitialised; else connects to the server at once. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        initialized = sdkAppID > 0;
        if (!initialized) {
            return false;
        }
        listener.onConnecting();
        listener.onConnectSuccess();
        return true;
    }

    /** Any non-empty userSig signs in; an unknown userID gets a new account. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            callback.onError(IMServer.ERR_NOT_INITIALIZED, "sdk not initialized");
        } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            callback.onError(IMServer.ERR_INVALID_PARAMETERS, "userID or userSig is empty");
        } else {
            IMServer.getInstance().account(userID);
            loginUser = userID;
            callback.onSuccess();
        }
    }

    public void logout(V2TIMCallback callback) {
        if (notLoggedIn(callback)) {
            return;
        }
        loginUser = null;
        callback.onSuccess();
    }

    /**
     * Never reports the SDK's V2TIM_STATUS_LOGINING, as login ends at once here.
     */
    public int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    /** The profiles of the known IDs; unknown ones are left out. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (notLoggedIn(callback)) {
            return;
        }
        List<V2TIMUserFullInfo> infos = new ArrayList<>();
        for (String userID : userIDList) {
            V2TIMUserFullInfo info = IMServer.getInstance().accounts.get(userID);
            if (info != null) {
                infos.add(info);
            }
        }
        callback.onSuccess(infos);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(messageManager.createTextMessage(text), userID, null, null, callback);
    }

    /**
     * Listeners stay for the whole process, as this stub has no removeSimpleMsgListener, unlike
     * the SDK.
     */
    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.add(listener);
    }

    /** Hands a message that has just landed to the listeners, if it is for the user logged in here. */
    void deliver(V2TIMMessage message, V2TIMUserInfo sender) {
        if (!message.receiver.equals(loginUser)) {
            return;
        }
        for (V2TIMAdvancedMsgListener listener : messageManager.advancedMsgListeners) {
            listener.onRecvNewMessage(message);
        }
        for (V2TIMSimpleMsgListener listener : simpleMsgListeners) {
            if (message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                listener.onRecvC2CTextMessage(message.msgID, sender, message.textElem.text);
            } else if (message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                listener.onRecvC2CCustomMessage(message.msgID, sender, message.customElem.data);
            }
        }
    }

    boolean notLoggedIn(V2TIMCallback callback) {
        if (loginUser == null) {
            callback.onError(IMServer.ERR_NOT_LOGGED_IN, "not logged in");
        }
        return loginUser == null;
    }

    boolean notLoggedIn(V2TIMValueCallback<?> callback) {
        if (loginUser == null) {
            callback.onError(IMServer.ERR_NOT_LOGGED_IN, "not logged in");
        }
        return loginUser == null;
    }
}
