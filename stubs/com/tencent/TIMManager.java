// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import android.content.Context;
import android.text.TextUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every user's conversations in this process, the login user, and the listeners that hear
 * the messages arriving for that user.
 */
public class TIMManager {
    /** The key the IM service shares with the app's server, which signs the user signatures with it. */
    private static final byte[] SIG_KEY = "stand-in im service key".getBytes(StandardCharsets.UTF_8);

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
     * Fails before init, with an empty identifier or signature, and with a signature that is not
     * the app server's signature of identifier ("identifier:" and the Base64 of the identifier's
     * HMAC-SHA256 under the shared key). A user already logged in is replaced.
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
        if (!signs(userSig, identifier)) {
            callback.onError(70003, "user signature invalid");
            return;
        }
        synchronized (this) {
            loginUser = identifier;
        }
        callback.onSuccess();
    }

    private static boolean signs(String userSig, String identifier) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIG_KEY, "HmacSHA256"));
            String expected = identifier + ":" + Base64.getEncoder().encodeToString(mac.doFinal(identifier.getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), userSig.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            return false;
        }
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
