/*
 * Wraps a Tencent IM conversation for a conversation list, adding a last-message reference, its
 * timestamp, a sticky flag and an ignored flag. The constructor takes type and peer from the
 * wrapped conversation and marks it ignored when the peer's parsed IM id is in
 * ImConfig.pendingUserIds. setLastMessage drives both getSummary and getLastMessageTime, and
 * ignored conversations report zero unread.
 */
package com.galmeto.bangim.frame.model;

import android.text.TextUtils;

import com.galmeto.bangim.ImConfig;
import com.galmeto.bangim.app.common.BangImUtils;
import com.tencent.TIMConversation;

/**
 * Conversation 会话类
 */
public class Conversation extends BaseConversation {

	public static final String	TAG				= Conversation.class.getSimpleName();
	private ChatMessage			lastMessage;
	private TIMConversation		conversation;
	private long				lastTimestamp	= 0;
	private boolean				sticky;
	public boolean				ignored			= false;

	public Conversation(TIMConversation conv) {
		conversation = conv;
		// With a null conversation, type and peer keep their inherited values, nothing is ignored,
		// and unread count and markRead do nothing.
		if (null != conversation) {
			type = conversation.getType();
			peer = conversation.getPeer();
			
			// 对方在配置的用户列表中时，会话被忽略
			for (int i = 0; i < ImConfig.pendingUserIds.length; ++i) {
				if (ImConfig.pendingUserIds[i] == BangImUtils.parseImId(peer)) {
					ignored = true;
					break;
				}
			}
		}
	}

	/**
	 * 设置最后一条消息引用，可用于更新当前会话摘要
	 * 
	 * @param msg
	 * @see {@link ChatMessage}
	 */
	public void setLastMessage(ChatMessage msg) {
		lastMessage = msg;
		if (msg == null) {
			// Clearing the message keeps an earlier positive timestamp and only clamps a
			// non-positive one to 0. For example, -5 becomes 0 while 1700 stays 1700.
			if (lastTimestamp <= 0)
				lastTimestamp = 0;
		} else {
			lastTimestamp = msg.getTimMessage().timestamp();
		}
	}

	/**
	 * 获取最后一条消息引用，可用于消息摘要的展示和未读状态的判断等。
	 * 
	 * @see {@link ChatMessage}
	 */
	public ChatMessage getLastMessage() {
		return lastMessage;
	}

	/**
	 * 获取消息摘要
	 */
	public CharSequence getSummary() {
		return lastMessage == null ? "" : lastMessage.buildSummary();
	}

	/**
	 * 获取未读消息数
	 */
	public long getUnreadCount() {
		return ignored ? 0 : (conversation!=null?conversation.getUnreadMessageNum():0);
	}

	public void markRead() {
		if (conversation!=null) conversation.setReadMessage();
	}

	@Override
	public long getLastMessageTime() {
		return lastTimestamp;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Conversation) {
			String key = ((Conversation) obj).getPeer();
			// Equality is by peer alone, and an empty or null peer on the other object never
			// matches.
			return !TextUtils.isEmpty(key) && key.equals(peer);
		}
		return false;
	}

	public void setPeer(String peer) {
		this.peer = peer;
	}

	public void setSticky(boolean bSticky) {
		sticky = bSticky;
	}

	public boolean isSticky() {
		return sticky;
	}

	public TIMConversation getConversation() {
		return conversation;
	}
}
