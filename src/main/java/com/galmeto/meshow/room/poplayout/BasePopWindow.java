/*
 * Base for popups that fill the window and take focus, with optional top padding and a helper that
 * anchors them to the bottom of a parent view.
 */
package com.galmeto.meshow.room.poplayout;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.AppEnvironment;

public abstract class BasePopWindow extends PopupWindow {
	public BasePopWindow(View contentView) {
		this(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // Top padding comes from getTopInset() when a subclass returns a value; otherwise it is
        // the status bar height on SDK 19 and below, and 0 above that.
        getContentView().setPadding(0, getTopInset() != null ? getTopInset() : (Build.VERSION.SDK_INT <= 19 ? AppEnvironment.statusBarHeight : 0), 0, 0);
	}

	public BasePopWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		setBackgroundDrawable(new BitmapDrawable());
	}

	public void showAtBottom(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public Integer getTopInset() {
		return null;
	}
}
