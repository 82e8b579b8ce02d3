/*
 * Chooses the ChatMessage subclass for a TIMMessage from the type of its first element only.
 */
package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.frame.support.AppLog;
import com.tencent.TIMMessage;

/**
 * MessageFactory 消息类的创建者
 */
public class MessageFactory {
	private static final String	TAG	= MessageFactory.class.getSimpleName();

	private MessageFactory() {
		
	}

	/**
	 * 构建一个不同类型的消息
	 * 
	 * @param message
	 *            腾讯IM消息
	 * @return 返回所需类型的消息
	 */
	public static ChatMessage create(TIMMessage message) {
		ChatMessage msg = null;
		AppLog.logVerbose(TAG, "getMessage : " + message.getElement(0).getType());
		// Text and Face both map to TextMessage. Any other element type returns null, which
		// callers must handle.
		switch (message.getElement(0).getType()) {
		case Text:
		case Face:
			msg = new TextMessage(message);
			break;
		case Custom:

			msg = new CustomMessage(message);
			break;
		case Image:
			msg = new ImageMessage(message);
			break;
		default:
			break;
		}
		return msg;
	}
}
