// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import java.util.ArrayList;

/**
 * A message: its elements, and once sent its conversation, sender, status and time in seconds.
 */
public class TIMMessage {
    private static long nextUniqueId = 1;

    private final ArrayList<TIMElem> elements = new ArrayList<>();
    private final long uniqueId;
    private TIMConversation conversation;
    private String sender;
    private boolean self;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private long timestamp;

    public TIMMessage() {
        synchronized (TIMMessage.class) {
            uniqueId = nextUniqueId++;
        }
        timestamp = System.currentTimeMillis() / 1000;
    }

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int index) {
        return elements.get(index);
    }

    public int getElementCount() {
        return elements.size();
    }

    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    /**
     * Marks this message as sent by sender into conversation, at the current time.
     */
    void prepareSend(TIMConversation conversation, String sender) {
        this.conversation = conversation;
        this.sender = sender;
        self = true;
        status = TIMMessageStatus.Sending;
        timestamp = System.currentTimeMillis() / 1000;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    /**
     * The copy that arrives in the receiver's conversation: same elements, time and id.
     */
    TIMMessage receivedCopy(TIMConversation receiverConversation) {
        TIMMessage copy = new TIMMessage(uniqueId);
        copy.elements.addAll(elements);
        copy.conversation = receiverConversation;
        copy.sender = sender;
        copy.self = false;
        copy.status = TIMMessageStatus.SendSucc;
        copy.timestamp = timestamp;
        return copy;
    }

    private TIMMessage(long uniqueId) {
        this.uniqueId = uniqueId;
    }
}
