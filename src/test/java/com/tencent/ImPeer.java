package com.tencent;

/**
 * The other side of a chat in a test: a text that the peer sends to the user logged in here,
 * delivered through the IM SDK stand-in as its server delivers a message from another device.
 */
public class ImPeer {
    /** Sends text from the IM id from to the IM id to; call on the main thread, where the SDK stand-in delivers. */
    public static void send(String from, String to, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        message.prepareSend(new TIMConversation(TIMConversationType.C2C, to, from), from);
        message.setStatus(TIMMessageStatus.SendSucc);
        TIMManager.getInstance().deliver(message, from, to);
    }
}
