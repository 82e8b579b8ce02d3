/*
 * Abstract base for chat entries that wrap a Tencent IM TIMMessage. Subclasses set timMessage in
 * their constructors and supply the summary text, while the base answers direction, sender and an
 * expiry flag.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMMessage;

/**
 * ChatMessage
 */
public abstract class ChatMessage {
	protected final String	tag		= "Message";
	public boolean			systemTip	= false;										// 备注系统提示
	public TIMMessage		timMessage;
	protected boolean		expired;

	public TIMMessage getTimMessage() {
		return timMessage;
	}

	/**
	 * 获取消息方向
	 *
	 * @return true代表发出的消息，false代表收到的消息
	 */
	public boolean isSelf() {
		return timMessage.isSelf();
	}

	public boolean isExpired() {
		return expired;
	}

	/**
	 * Expired when no last-read message is given, or when this message's timestamp is more than
	 * 300 past it. For example, 1000 against 600 gives 400, so the result is true. The result is
	 * also stored for isExpired.
	 */
	public boolean checkExpired(TIMMessage lastRead) {
		if (null == lastRead)
			return (expired = true);
		return (expired = (timMessage.timestamp() - lastRead.timestamp() > 300));
	}

	public String getSender() {
		// Returns an empty string rather than null when the sender is unset.
		return timMessage.getSender() == null ? "" : timMessage.getSender();
	}

	/**
	 * 构建一条消息摘要
	 *
	 * @return 返回摘要信息
	 */
	public abstract CharSequence buildSummary();
}
