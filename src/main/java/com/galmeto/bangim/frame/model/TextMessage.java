/*
 * Text chat message that either wraps a received TIMMessage or builds an outgoing one with a
 * single text element. Its summary flattens text and face elements into one string.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.nio.charset.Charset;

/**
 * 纯文本消息
 */
public class TextMessage extends ChatMessage {

	public TextMessage(TIMMessage message) {
		this.timMessage = message;
	}

	/**
	 * 构建一条文本消息
	 * 
	 * @param text
	 *            文本内容
	 */
	public TextMessage(String text) {
		timMessage = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);

		timMessage.addElement(elem);
	}

	@Override
	public CharSequence buildSummary() {
		// 转义表情， 构建文本消息
		StringBuilder summary = new StringBuilder();
		// Elements are appended in order: text as-is, and face elements as their data bytes
		// decoded as UTF-8. Other element types are skipped and a face without data adds nothing,
		// so a message with neither yields an empty string.
		for (int i = 0; i < timMessage.getElementCount(); ++i) {
			switch (timMessage.getElement(i).getType()) {
			case Text:
				TIMTextElem textElem = (TIMTextElem) timMessage.getElement(i);
				summary.append(textElem.getText());
				break;
			case Face:
				TIMFaceElem faceElem = (TIMFaceElem) timMessage.getElement(i);

				byte[] faceData = faceElem.getData();
				if (faceData != null) {
					String name = new String(faceData, Charset.forName("UTF-8"));
					summary.append(name);
				}
				break;
			default:
				break;

			}
		}
		return summary.toString();
	}
}
