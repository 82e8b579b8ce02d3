/*
 * Image chat message that either wraps a received TIMMessage or builds an outgoing one from a
 * local file path. Its summary is always the fixed image string.
 */
package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

/**
 * 图片消息
 */
public class ImageMessage extends ChatMessage {
	private static final String TAG = ImageMessage.class.getSimpleName();

	
	public ImageMessage(TIMMessage message) {
		timMessage = message;
	}
	
	/**
	 * 构建一条图片消息
	 * 
	 * @param mediaPath
	 *            媒体路径
	 * @param image
	 *            为 true 时图片级别为 0，否则为 1
	 */
	public ImageMessage(String mediaPath, boolean image) {
		// Builds a fresh TIMMessage holding exactly one image element that points at mediaPath.
		timMessage = new TIMMessage();
		TIMImageElem elem = new TIMImageElem();
		elem.setPath(mediaPath);
		elem.setLevel(image ? 0 : 1);
		timMessage.addElement(elem);
	}

	@Override
	public CharSequence buildSummary() {
		return ImSdk.getAppContext().getString(R.string.summary_image);
	}
}
