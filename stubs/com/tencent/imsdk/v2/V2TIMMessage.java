// Stand-in for the Tencent IM SDK's V2TIMMessage, one C2C message, as the user logged in here sees it.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    /** The status of a message that the server has taken. */
    static final int STATUS_SEND_SUCC = 2;

    String msgID;
    long timestamp;
    String sender;
    String receiver;
    String nickName;
    String faceUrl;
    int status;
    int elemType = V2TIM_ELEM_TYPE_NONE;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    V2TIMSoundElem soundElem;
    V2TIMOfflinePushInfo offlinePushInfo;

    /**
     * Null until the message is sent here; the SDK gives a message its ID when it is created.
     */
    public String getMsgID() {
        return msgID;
    }

    /** Seconds since the epoch at which the server took the message. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    /** The sender's nickname. */
    public String getNickName() {
        return nickName;
    }

    /** This stand-in keeps no friend list, so there is no remark. */
    public String getFriendRemark() {
        return null;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** The other party of the chat, seen from the user logged in here. */
    public String getUserID() {
        return isSelf() ? receiver : sender;
    }

    /**
     * Stays 0 until sent and never becomes sending or failed here, unlike the SDK's
     * V2TIM_MSG_STATUS_SENDING and V2TIM_MSG_STATUS_SEND_FAIL.
     */
    public int getStatus() {
        return status;
    }

    public int getElemType() {
        return elemType;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().loginUser);
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }
}
