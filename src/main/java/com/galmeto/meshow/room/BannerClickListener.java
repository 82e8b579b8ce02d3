/*
 * Handles taps on banner image views by reading the ErrorInfo tag and acting on its type: 0
 * toggles the manager's web panel, 1 opens the link as a web page, and 2 hands the link to the
 * click handler.
 */
package com.galmeto.meshow.room;

import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.struct.ErrorInfo;

class BannerClickListener implements View.OnClickListener {

	/**
	 * Must be assigned before any tagged view is clicked, since every branch reads it.
	 */
	RoomBannerWebManager banner;

	@Override
	public void onClick(View v) {
		ErrorInfo content = (ErrorInfo) v.getTag();
		if (content == null) {
			return;
		}
		RemarkReporter.insertNormalPage(banner.context, "300",
				"30018");
		if (content.type == 0) {
			// A tap is ignored while a slide runs or when the selected banner has no link, so
			// toggles never overlap.
			if (banner.hasUrl && !banner.animating) {
				if (banner.hidden) {
					banner.showWithAnimation();
				} else {
					banner.hideWithAnimation();
				}
			}
		} else if (content.type == 1 && banner.allowNavigation) {
			if (!TextUtils.isEmpty(content.linkUrl)) {
				new JumpBuilder().setContext(banner.context).setUrl(content.linkUrl).setTitle(banner.context.getString(R.string.activity_notify)).setShareContent(content.title).start();
			}
		} else if (content.type == 2) {
			if (!TextUtils.isEmpty(content.linkUrl) && banner.clickHandler != null) {
				banner.clickHandler.onText(content.linkUrl);
			}
		}
	}

}
