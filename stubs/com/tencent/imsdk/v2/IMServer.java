// Stand-in for Tencent's IM cloud, which no machine here reaches: one in-memory server for the
// whole process. It holds the accounts, each account's C2C chats and the uploaded files. The
// example and tests play a peer through addAccount and send; clearHistory empties a chat.
package com.tencent.imsdk.v2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IMServer {
    static final int ERR_NOT_INITIALIZED = 7001;
    static final int ERR_NOT_LOGGED_IN = 7002;
    static final int ERR_INVALID_PARAMETERS = 7003;
    static final int ERR_NOT_FOUND = 7004;
    static final int ERR_IO = 7005;

    private static final IMServer instance = new IMServer();

    final Map<String, V2TIMUserFullInfo> accounts = new HashMap<>();
    /** Each account's chats by peer, the one with the latest activity last. */
    private final Map<String, LinkedHashMap<String, Chat>> chats = new HashMap<>();
    /** Uploaded files by UUID. */
    private final Map<String, byte[]> files = new HashMap<>();

    static class Chat {
        final List<V2TIMMessage> messages = new ArrayList<>();
        int unreadCount;
    }

    public static IMServer getInstance() {
        return instance;
    }

    /** Adds an account with this profile, or gives the known account this profile. */
    public void addAccount(String userID, String nickName, String faceUrl) {
        V2TIMUserFullInfo info = account(userID);
        info.nickName = nickName;
        info.faceUrl = faceUrl;
    }

    /** Sends message from sender to receiver, as if from the sender's device. */
    public void send(String sender, String receiver, V2TIMMessage message) {
        send(sender, receiver, message, null, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage sent) {
            }

            @Override
            public void onError(int code, String desc) {
                throw new IllegalStateException(code + " " + desc);
            }
        });
    }

    /** Clears owner's messages with peer and keeps the chat, as if from another of owner's devices. */
    public void clearHistory(String owner, String peer) {
        Chat chat = chats(owner).get(peer);
        chat.messages.clear();
        chat.unreadCount = 0;
    }

    V2TIMUserFullInfo account(String userID) {
        return accounts.computeIfAbsent(userID, id -> {
            V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.userID = id;
            return info;
        });
    }

    void send(String sender, String receiver, V2TIMMessage message, V2TIMOfflinePushInfo offlinePushInfo,
              V2TIMValueCallback<V2TIMMessage> callback) {
        if (!accounts.containsKey(receiver)) {
            callback.onError(ERR_NOT_FOUND, "unknown user: " + receiver);
            return;
        }
        try {
            V2TIMImageElem image = message.imageElem;
            if (image != null) {
                image.imageList.add(new V2TIMImageElem.V2TIMImage(upload(image.path, callback)));
            }
            if (message.soundElem != null) {
                message.soundElem.uuid = upload(message.soundElem.path, callback);
            }
        } catch (IOException e) {
            callback.onError(ERR_IO, "upload failed: " + e.getMessage());
            return;
        }
        V2TIMUserFullInfo from = account(sender);
        message.msgID = UUID.randomUUID().toString();
        message.timestamp = System.currentTimeMillis() / 1000;
        message.status = V2TIMMessage.STATUS_SEND_SUCC;
        message.sender = sender;
        message.receiver = receiver;
        message.nickName = from.nickName;
        message.faceUrl = from.faceUrl;
        message.offlinePushInfo = offlinePushInfo;
        // Both chats hold this one message object, so a later change to it shows on both sides; in
        // the real SDK each device has its own message objects.
        land(sender, receiver, message, false);
        land(receiver, sender, message, true);
        V2TIMManager.getInstance().deliver(message, from);
        callback.onSuccess(message);
    }

    /** Reads the file into the server under a new UUID, reporting the progress to a send callback. */
    private String upload(String path, V2TIMValueCallback<V2TIMMessage> callback) throws IOException {
        File file = new File(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
                if (callback instanceof V2TIMSendCallback) {
                    ((V2TIMSendCallback<V2TIMMessage>) callback).onProgress((int) (bytes.size() * 100L / file.length()));
                }
            }
        }
        String uuid = UUID.randomUUID().toString();
        files.put(uuid, bytes.toByteArray());
        return uuid;
    }

    void download(String uuid, String path, V2TIMDownloadCallback callback) {
        byte[] data = files.get(uuid);
        if (data == null) {
            callback.onError(ERR_NOT_FOUND, "no file " + uuid);
            return;
        }
        try {
            Files.write(Paths.get(path), data);
        } catch (IOException e) {
            callback.onError(ERR_IO, "download failed: " + e.getMessage());
            return;
        }
        callback.onSuccess();
    }

    private void land(String owner, String peer, V2TIMMessage message, boolean unread) {
        Chat chat = chats(owner).remove(peer);
        if (chat == null) {
            chat = new Chat();
        }
        chats(owner).put(peer, chat);
        chat.messages.add(message);
        if (unread) {
            chat.unreadCount++;
        }
    }

    LinkedHashMap<String, Chat> chats(String owner) {
        return chats.computeIfAbsent(owner, id -> new LinkedHashMap<>());
    }

    /**
     * Up to count messages of owner's chat with peer, beside lastMsg (from the start or the end
     * when it has no ID): newer ones oldest first, or older ones newest first.
     */
    List<V2TIMMessage> page(String owner, String peer, V2TIMMessage lastMsg, int count, boolean newer) {
        Chat chat = chats(owner).get(peer);
        List<V2TIMMessage> all = chat == null ? Collections.emptyList() : chat.messages;
        int at = newer ? -1 : all.size();
        for (int i = 0; lastMsg != null && lastMsg.msgID != null && i < all.size(); i++) {
            if (all.get(i).msgID.equals(lastMsg.msgID)) {
                at = i;
            }
        }
        if (newer) {
            return new ArrayList<>(all.subList(at + 1, Math.min(all.size(), at + 1 + count)));
        }
        List<V2TIMMessage> page = new ArrayList<>(all.subList(Math.max(0, at - count), at));
        Collections.reverse(page);
        return page;
    }

    /** Owner's conversations, latest activity first, from index nextSeq, at most count. */
    List<V2TIMConversation> conversations(String owner, int nextSeq, int count) {
        List<V2TIMConversation> list = new ArrayList<>();
        for (Map.Entry<String, Chat> entry : chats(owner).entrySet()) {
            Chat chat = entry.getValue();
            list.add(0, new V2TIMConversation(account(entry.getKey()), chat.unreadCount,
                    chat.messages.isEmpty() ? null : chat.messages.get(chat.messages.size() - 1)));
        }
        return new ArrayList<>(list.subList(Math.min(nextSeq, list.size()), Math.min(nextSeq + count, list.size())));
    }
}
