package com.galmeto.bangim.filter;

import com.galmeto.bangim.frame.model.CustomMessage;

/**
 * 在 ConversationMessageFilter 中会先检查收到消息的type是否已经注册UI filter，
 * 如果已经注册，就交给对应的UI filter显示。
 * 如果未注册，则会依次检查MessageFilter。
 */
public interface MessageFilter {
    /**
     * @return true 则不再传递给其余的过滤器
     */
    boolean accept(CustomMessage msg);
}
