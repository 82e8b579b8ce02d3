/*
 * Keeps a snapshot of the login user's one-to-one conversations and tells every registered
 * BaseConversationList to refresh. getInstance makes a single instance lazily, and that instance
 * observes MessageEvent. Each notification rebuilds the snapshot from the IM SDK and then calls
 * refresh() on a copy of the static list registry. Lists register themselves through addList.
 * Readers go through forEachConversation, which hands out a copy, and each chat user id setter
 * also refreshes the lists.
 */
package com.galmeto.bangim.app.common.refresh;

import com.galmeto.bangim.app.common.conversation.BaseConversationList;
import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.Conversation;
import com.galmeto.bangim.frame.model.MessageFactory;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.util.Logger;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表刷新管理：登录后创建，每当 MessageEvent 通知时从 SDK 重建 C2C 会话，并刷新所有会话列表。
 * It also holds the chat users a list keeps on top: the one whose chat is open, the one waiting
 * to be chatted with (the room's actor), and the last one chatted with.
 */
public class RefreshManager implements Observer {

    private static final String TAG = RefreshManager.class.getSimpleName();

    /**
     * Set by getInstance and cleared only by stop() on the same object, both under the class lock.
     */
    private static RefreshManager instance;

    /**
     * Kept across stop() so lists made before a new login are refreshed by the next manager.
     */
    private static final List<BaseConversationList<?>> lists = new ArrayList<>();

    /**
     * Replaced whole by reload and read by forEachConversation, both under its own lock.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private long currentChatUserId;
    private long pendingChatUserId;
    /**
     * Set only from currentChatUserId when a chat closes; opening another chat does not change it.
     */
    private long lastChatUserId;
    private int pageMode;

    private RefreshManager() {
        MessageEvent.getInstance().addObserver(this);
        reload();
    }

    public static synchronized RefreshManager getInstance() {
        if (instance == null) {
            instance = new RefreshManager();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The snapshot is rebuilt before the lists refresh, so their refresh() sees the new
        // conversations.
        reload();
        refreshLists();
    }

    private void reload() {
        // Built in a local list and swapped in at the end, so readers never see a half-built
        // snapshot.
        List<Conversation> loaded = new ArrayList<>();
        for (TIMConversation timConversation : TIMManager.getInstance().getConversationList()) {
            if (timConversation.getType() != TIMConversationType.C2C)
                continue;
            final Conversation conversation = new Conversation(timConversation);
            // Fetches only the newest local message. The callback may run after the conversation
            // is already in the snapshot, so its last message can still be unset until then.
            timConversation.getLocalMessage(1, null, new TIMValueCallBack() {
                @Override
                public void onError(int code, String desc) {
                    Logger.error(TAG, "getLocalMessage onError " + code + " , " + desc);
                }

                @Override
                public void onSuccess(Object data) {
                    List<TIMMessage> messages = (List<TIMMessage>) data;
                    ChatMessage last = messages.isEmpty() ? null : MessageFactory.create(messages.get(0));
                    conversation.setLastMessage(last);
                }
            });
            loaded.add(conversation);
        }
        synchronized (conversations) {
            conversations.clear();
            conversations.addAll(loaded);
        }
    }

    private void refreshLists() {
        List<BaseConversationList<?>> copy;
        // Lists are copied under the lock and refreshed outside it, so a refresh() that adds or
        // removes lists does not change the list being walked.
        synchronized (lists) {
            copy = new ArrayList<>(lists);
        }
        for (BaseConversationList<?> list : copy) {
            list.refresh();
        }
    }

    public static void addList(BaseConversationList<?> list) {
        synchronized (lists) {
            // Duplicates are ignored, so a list registered twice is still refreshed only once.
            if (!lists.contains(list))
                lists.add(list);
        }
    }

    public static void removeList(BaseConversationList<?> list) {
        synchronized (lists) {
            lists.remove(list);
        }
    }

    public void forEachConversation(ValueConsumer<Conversation> consumer) {
        List<Conversation> copy;
        synchronized (conversations) {
            copy = new ArrayList<>(conversations);
        }
        // The consumer runs on a copy, outside the lock, so it does not block reload.
        for (Conversation conversation : copy) {
            consumer.accept(conversation);
        }
    }

    /**
     * Stops listening and drops the conversations; the next getInstance() starts again.
     */
    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        synchronized (conversations) {
            conversations.clear();
        }
        synchronized (RefreshManager.class) {
            // Clears the shared instance only if it is still this one, so stopping an old manager
            // leaves a newer one in place.
            if (instance == this)
                instance = null;
        }
    }

    /**
     * Sets the user whose chat is open, or 0 when it closes; the closed one becomes the last chat
     * user. The lists are refreshed.
     */
    public void setCurrentChatUserId(long userId) {
        // Example: open user 42, then close with 0: last becomes 42 and current becomes 0. Opening
        // user 7 while 42 is open replaces current and leaves last alone.
        if (userId <= 0 && currentChatUserId > 0)
            lastChatUserId = currentChatUserId;
        currentChatUserId = userId;
        refreshLists();
    }

    public void setPendingChatUserId(long userId) {
        pendingChatUserId = userId;
        refreshLists();
    }

    public long getCurrentChatUserId() {
        return currentChatUserId;
    }

    public long getPendingChatUserId() {
        return pendingChatUserId;
    }

    public long getLastChatUserId() {
        return lastChatUserId;
    }

    public int getPageMode() {
        return pageMode;
    }
}
