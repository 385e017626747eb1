// Stand-in for the Tencent IM SDK's V2TIMMessageListGetOption, what a history request asks for.
package com.tencent.imsdk.v2;

/**
 * No setGroupID here, unlike the SDK.
 */
public class V2TIMMessageListGetOption {
    /** 1: messages older than lastMsg, newest first; 2: newer ones, oldest first. */
    int getType;
    int count;
    String userID;
    V2TIMMessage lastMsg;

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setLastMsg(V2TIMMessage lastMsg) {
        this.lastMsg = lastMsg;
    }
}
