// Stand-in for the Tencent IM SDK's V2TIMConversationManager: lists and deletes the chats of the
// user logged in here, on the in-memory IMServer.
package com.tencent.imsdk.v2;

public class V2TIMConversationManager {
    private static final String C2C_PREFIX = "c2c_";

    V2TIMConversationManager() {
    }

    /**
     * Here nextSeq is an index into the list, not the cursor that the SDK's result hands back.
     */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        if (manager.notLoggedIn(callback)) {
            return;
        }
        callback.onSuccess(new V2TIMConversationResult(
                IMServer.getInstance().conversations(manager.loginUser, (int) nextSeq, count)));
    }

    /** Removes the chat and its messages for the user logged in here only. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        if (manager.notLoggedIn(callback)) {
            return;
        }
        if (!conversationID.startsWith(C2C_PREFIX)
                || IMServer.getInstance().chats(manager.loginUser).remove(conversationID.substring(C2C_PREFIX.length())) == null) {
            callback.onError(IMServer.ERR_NOT_FOUND, "no conversation " + conversationID);
            return;
        }
        callback.onSuccess();
    }
}
