package com.galmeto.bangim.frame.core.event;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 群组消息事件：start() 之后把 Group 会话收到的消息通知观察者，release() 停止。
 */
public class GroupMessageEvent extends Observable implements TIMMessageListener {

    private static GroupMessageEvent instance;

    private GroupMessageEvent() {
    }

    public static synchronized GroupMessageEvent getInstance() {
        if (instance == null) {
            instance = new GroupMessageEvent();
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
            if (message.getConversation() != null && message.getConversation().getType() == TIMConversationType.Group) {
                setChanged();
                notifyObservers(message);
            }
        }
        return false;
    }
}
