package com.galmeto.bangim.frame.model;

import com.tencent.TIMConversationType;

/**
 * 会话基类：会话类型与对方 id
 */
public abstract class BaseConversation {

	protected TIMConversationType	type;
	protected String				peer;

	/**
	 * 对方 im id，例如 bang_104552
	 */
	public String getPeer() {
		return peer;
	}

	/**
	 * 最后一条消息的时间，单位秒，用于排序
	 */
	public abstract long getLastMessageTime();
}
