// Stand-in for the Tencent IM SDK's V2TIMConversation, one chat of the user logged in here.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;

    final String userID;
    final String showName;
    final String faceUrl;
    final int unreadCount;
    final V2TIMMessage lastMessage;

    V2TIMConversation(V2TIMUserInfo peer, int unreadCount, V2TIMMessage lastMessage) {
        this.userID = peer.userID;
        this.showName = peer.nickName == null || peer.nickName.isEmpty() ? peer.userID : peer.nickName;
        this.faceUrl = peer.faceUrl;
        this.unreadCount = unreadCount;
        this.lastMessage = lastMessage;
    }

    public String getConversationID() {
        return "c2c_" + userID;
    }

    /**
     * Always C2C here, as there are no groups; the SDK also has V2TIM_GROUP.
     */
    public int getType() {
        return V2TIM_C2C;
    }

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
