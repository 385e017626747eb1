// Stand-in for the Tencent IM SDK's V2TIMMessageManager: makes, sends and lists the C2C messages
// of the user logged in here, on the in-memory IMServer.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    final List<V2TIMAdvancedMsgListener> advancedMsgListeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        message.textElem = new V2TIMTextElem(text);
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        message.customElem = new V2TIMCustomElem(data);
        return message;
    }

    /** The image file is uploaded when the message is sent. */
    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        message.imageElem = new V2TIMImageElem(imagePath);
        return message;
    }

    /** The sound file is uploaded when the message is sent. */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
        message.soundElem = new V2TIMSoundElem(soundPath, duration);
        return message;
    }

    /** Sends a C2C message; there are no groups, so groupID must be null or empty. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // priority and onlineUserOnly are ignored here; in the SDK an onlineUserOnly message is
        // neither kept in history nor pushed offline.
        return send(message, receiver, groupID, offlinePushInfo, callback);
    }

    String send(V2TIMMessage message, String receiver, String groupID, V2TIMOfflinePushInfo offlinePushInfo,
                V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        if (manager.notLoggedIn(callback)) {
            return null;
        }
        if (groupID != null && !groupID.isEmpty()) {
            callback.onError(IMServer.ERR_INVALID_PARAMETERS, "no such group: " + groupID);
            return null;
        }
        IMServer.getInstance().send(manager.loginUser, receiver, message, offlinePushInfo, callback);
        return message.msgID;
    }

    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        if (manager.notLoggedIn(callback)) {
            return;
        }
        // Any type but 2 reads older messages here; the SDK also has local-only types 3 and 4.
        callback.onSuccess(IMServer.getInstance().page(manager.loginUser, option.userID, option.lastMsg, option.count,
                option.getType == 2));
    }

    /** The messages older than lastMsg, or the newest ones when it is null, newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        if (manager.notLoggedIn(callback)) {
            return;
        }
        callback.onSuccess(IMServer.getInstance().page(manager.loginUser, userID, lastMsg, count, false));
    }

    /**
     * Sends the peer no read receipt here, whereas the SDK tells the peer through
     * onRecvC2CReadReceipt.
     */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        if (manager.notLoggedIn(callback)) {
            return;
        }
        IMServer.Chat chat = IMServer.getInstance().chats(manager.loginUser).get(userID);
        if (chat == null) {
            callback.onError(IMServer.ERR_NOT_FOUND, "no chat with " + userID);
            return;
        }
        chat.unreadCount = 0;
        callback.onSuccess();
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        advancedMsgListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        advancedMsgListeners.remove(listener);
    }
}
