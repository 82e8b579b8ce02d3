package com.galmeto.bangim.app.meshow;

import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.bangim.frame.model.Conversation;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 私信未读数：每次 MessageEvent 通知时从 SDK 的会话重新统计，有变化时通知监听者。
 */
public class UnreadManager implements Observer {

    private static UnreadManager instance;

    /**
     * 私信以外的未读数（消息页中与私信一起显示）
     */
    public int count;

    private final ArrayList<CountListener> listeners = new ArrayList<>();
    private final HashMap<String, Integer> countsByPeer = new HashMap<>();
    private int totalCount;

    public interface CountListener {
        void onCountChange(int newCount);
    }

    private UnreadManager() {
        MessageEvent.getInstance().addObserver(this);
        recount();
    }

    /**
     * Creates the manager on first call.
     */
    public static synchronized UnreadManager getInstance() {
        if (instance == null) {
            instance = new UnreadManager();
        }
        return instance;
    }

    /**
     * The manager if one exists, else null.
     */
    public static UnreadManager obtainInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            MessageEvent.getInstance().deleteObserver(instance);
            instance.listeners.clear();
            instance = null;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        recount();
    }

    private void recount() {
        int total = 0;
        HashMap<String, Integer> counts = new HashMap<>();
        for (TIMConversation timConversation : TIMManager.getInstance().getConversationList()) {
            // Conversation reports 0 for ignored peers.
            int unread = (int) new Conversation(timConversation).getUnreadCount();
            counts.put(timConversation.getPeer(), unread);
            total += unread;
        }
        boolean changed;
        ArrayList<CountListener> copy;
        synchronized (this) {
            countsByPeer.clear();
            countsByPeer.putAll(counts);
            changed = total != totalCount;
            totalCount = total;
            copy = new ArrayList<>(listeners);
        }
        if (changed) {
            for (CountListener listener : copy) {
                listener.onCountChange(total);
            }
        }
    }

    public synchronized int getTotalCount() {
        return totalCount;
    }

    /**
     * 与 peer 的会话中的未读数
     */
    public synchronized int getCount(String peer) {
        Integer unread = countsByPeer.get(peer);
        return unread == null ? 0 : unread;
    }

    public synchronized void addListener(CountListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeListener(CountListener listener) {
        listeners.remove(listener);
    }
}
