package com.galmeto.bangim.frame.core.event;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知事件：SDK 收到的消息和本地发出的消息都通过它通知观察者。
 * The argument is a TIMMessage, or null when only a refresh is needed.
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private static MessageEvent instance;

    /**
     * Whether this instance is registered with the SDK. release() removes it, and the next
     * getInstance() registers it again; observers stay attached throughout.
     */
    private boolean listening;

    private MessageEvent() {
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        if (!instance.listening) {
            TIMManager.getInstance().addMessageListener(instance);
            instance.listening = true;
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            notifyMessage(message);
        }
        // Returning false lets the other SDK listeners hear the messages too.
        return false;
    }

    public void notifyMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }

    public synchronized void release() {
        TIMManager.getInstance().removeMessageListener(this);
        listening = false;
    }
}
