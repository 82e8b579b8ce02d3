// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The messages between its owner (the user logged in when it was made) and one peer, oldest
 * first, with the count of those that arrived since it was last read.
 */
public class TIMConversation {
    private static Handler mainHandler;

    private final TIMConversationType type;
    private final String peer;
    private final String owner;
    private final ArrayList<TIMMessage> messages = new ArrayList<>();
    private long unreadCount;

    /**
     * A C2C conversation with peer that is not kept by the manager.
     */
    public TIMConversation(String peer) {
        this(TIMConversationType.C2C, peer, TIMManager.getInstance().getLoginUser());
    }

    TIMConversation(TIMConversationType type, String peer, String owner) {
        this.type = type;
        this.peer = peer;
        this.owner = owner;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public String getIdentifer() {
        return peer;
    }

    public synchronized long getUnreadMessageNum() {
        return unreadCount;
    }

    public synchronized void setReadMessage() {
        unreadCount = 0;
    }

    /**
     * Stores msg here at once with status Sending. On the main thread it then becomes SendSucc, a
     * copy arrives in the peer's conversation, and callback hears onSuccess(msg). It fails when no
     * user is logged in as the owner, when the peer has blacklisted the owner, or when an image
     * file cannot be read.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack callback) {
        final TIMManager manager = TIMManager.getInstance();
        msg.prepareSend(this, owner);
        synchronized (this) {
            // A message sent again after a failure keeps its place.
            if (!messages.contains(msg))
                messages.add(msg);
        }
        final int code;
        final String desc;
        if (owner == null || !owner.equals(manager.getLoginUser())) {
            code = 6014;
            desc = "not logged in";
        } else if (TIMFriendshipManager.getInstance().isBlocked(peer, owner)) {
            code = 20007;
            desc = "blocked by peer";
        } else if (!uploadImages(msg)) {
            code = 6008;
            desc = "image file cannot be read";
        } else {
            code = 0;
            desc = null;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    msg.setStatus(TIMMessageStatus.SendFail);
                    if (callback != null)
                        callback.onError(code, desc);
                    return;
                }
                msg.setStatus(TIMMessageStatus.SendSucc);
                manager.deliver(msg, owner, peer);
                if (callback != null)
                    callback.onSuccess(msg);
            }
        });
    }

    /**
     * Hands callback up to count messages older than last (the newest ones when last is null),
     * newest first.
     */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack callback) {
        ArrayList<TIMMessage> result = new ArrayList<>();
        synchronized (this) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            if (end < 0)
                end = messages.size();
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        if (callback != null)
            callback.onSuccess(result);
    }

    synchronized void receive(TIMMessage msg) {
        messages.add(msg);
        unreadCount++;
    }

    private static boolean uploadImages(TIMMessage msg) {
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (elem instanceof TIMImageElem && !((TIMImageElem) elem).upload()) {
                return false;
            }
        }
        return true;
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}
