// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every user's conversations in this process, the login user, and the listeners that hear
 * the messages arriving for that user.
 */
public class TIMManager {
    private static TIMManager instance;

    private final Map<String, LinkedHashMap<String, TIMConversation>> conversationsByUser = new HashMap<>();
    private final ArrayList<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMUserStatusListener userStatusListener;
    private boolean initialized;
    private int logLevel;
    private String loginUser;

    public static synchronized TIMManager getInstance() {
        if (instance == null)
            instance = new TIMManager();
        return instance;
    }

    /**
     * Must run before login. logLevel is an ordinal of TIMLogLevel.
     */
    public void init(Context context, int logLevel) {
        this.logLevel = logLevel;
        initialized = true;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener))
            messageListeners.add(listener);
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Fails before init and with an empty identifier or signature. A user already logged in is
     * replaced.
     */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        if (!initialized) {
            callback.onError(6013, "sdk not initialized");
            return;
        }
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            callback.onError(6017, "invalid identifier or user signature");
            return;
        }
        synchronized (this) {
            loginUser = identifier;
        }
        callback.onSuccess();
    }

    public void logout(TIMCallBack callback) {
        synchronized (this) {
            if (loginUser == null) {
                callback.onError(6014, "not logged in");
                return;
            }
            loginUser = null;
        }
        callback.onSuccess();
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    /**
     * The login user's conversation with peer, made on first use. Null when nobody is logged in.
     */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        if (loginUser == null)
            return null;
        return conversationOf(loginUser, type, peer);
    }

    /**
     * The login user's conversations, in the order they were made.
     */
    public synchronized List<TIMConversation> getConversationList() {
        ArrayList<TIMConversation> list = new ArrayList<>();
        if (loginUser != null && conversationsByUser.containsKey(loginUser))
            list.addAll(conversationsByUser.get(loginUser).values());
        return list;
    }

    /**
     * Stores a copy of a sent message in the receiver's conversation with the sender, counts it as
     * unread there, and tells the listeners when the receiver is the login user. A message to
     * oneself is kept once.
     */
    void deliver(TIMMessage msg, String sender, String receiver) {
        if (sender.equals(receiver))
            return;
        TIMMessage copy;
        ArrayList<TIMMessageListener> listeners;
        synchronized (this) {
            TIMConversation conversation = conversationOf(receiver, msg.getConversation().getType(), sender);
            copy = msg.receivedCopy(conversation);
            conversation.receive(copy);
            if (!receiver.equals(loginUser))
                return;
            listeners = new ArrayList<>(messageListeners);
        }
        ArrayList<TIMMessage> arrived = new ArrayList<>();
        arrived.add(copy);
        for (TIMMessageListener listener : listeners) {
            if (listener.onNewMessages(arrived))
                break;
        }
    }

    private TIMConversation conversationOf(String owner, TIMConversationType type, String peer) {
        LinkedHashMap<String, TIMConversation> conversations = conversationsByUser.get(owner);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            conversationsByUser.put(owner, conversations);
        }
        TIMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer, owner);
            conversations.put(peer, conversation);
        }
        return conversation;
    }
}
