package com.galmeto.bangim.frame.core.event;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 系统消息事件：start() 之后把 System 会话收到的消息通知观察者，release() 停止。
 */
public class SystemMessageEvent extends Observable implements TIMMessageListener {

    private static SystemMessageEvent instance;

    private SystemMessageEvent() {
    }

    public static synchronized SystemMessageEvent getInstance() {
        if (instance == null) {
            instance = new SystemMessageEvent();
        }
        return instance;
    }

    public void start() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public void release() {
        TIMManager.getInstance().removeMessageListener(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            if (message.getConversation() != null && message.getConversation().getType() == TIMConversationType.System) {
                setChanged();
                notifyObservers(message);
            }
        }
        return false;
    }
}
