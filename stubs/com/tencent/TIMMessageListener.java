// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import java.util.List;

/**
 * Hears the messages that arrive for the login user.
 */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
