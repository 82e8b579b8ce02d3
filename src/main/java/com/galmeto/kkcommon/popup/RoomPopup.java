/*
 * Wraps an Android PopupWindow whose content view, size, animation, background and show offsets
 * all come from a TitleBar host. attachHost, or its aliases setPopup and show, must run before any
 * show method; otherwise the show methods return without showing anything. Each successful show
 * calls reportShow. Dismissal runs the window's dismiss listener, which calls the caller's
 * listener and then release, so the host is recycled and the dismiss event is reported once per
 * attach. CommonSetting's remind flag is cleared on each show and set again by dismissPopup.
 */
package com.galmeto.kkcommon.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;

public class RoomPopup  {
	public static interface TouchHandler {
		public boolean onTouchEvent(int actionMasked, float x, float y);
	}

	protected View anchorView;
	protected TitleBar host;
	protected PopupWindow popupWindow;
	protected TouchHandler touchHandler;
	protected PopupWindow.OnDismissListener dismissListener;

	private final String logTag = "RoomPoper";
	private String eventName;
	private String eventId;
	private Context eventContext;

	public RoomPopup(View anchorView) {
		this.anchorView = anchorView;
	}

	public View getAnchorView(){
		return this.anchorView ;
	}

	/**
	 * Dismisses a popup that is still showing, then builds a new one for the given host.
	 */
	public void attachHost(TitleBar titleBar) {
		// Dismissing synchronously runs the old window's dismiss listener, and its release nulls
		// dismissListener and touchHandler, so set those after this call, not before.
		if (isShowing()) {
			dismissPopup();
		}
		this.host = titleBar;
		// getTitleColor and getRightTextColor supply the width and height, and the final true
		// makes the window focusable.
		popupWindow = new PopupWindow(titleBar.getBarView(), titleBar.getTitleColor(), titleBar.getRightTextColor(), true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.verbose(logTag, "mPopupWindow onTouch x=" + event.getX() + ",y="
						+ event.getY() + "  " + event.getAction());
				boolean res = false;
				// Actions 0 to 4 are MotionEvent DOWN, UP, MOVE, CANCEL and OUTSIDE; any other
				// action returns false. The y value is shifted by the host's getRightIconRes, the
				// same y offset that showAtDefault and showAtGravity place the window at.
				if (host != null && touchHandler != null && event.getAction() <= 4) {
					float y = host.getRightIconRes() + event.getY();
					res = touchHandler.onTouchEvent(event.getAction(), event.getX(), y);
					Logger.info(logTag, "res = " + res + ",y==" + host.getRightIconRes());
				}
				return res;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
				release();
			}
		});
		popupWindow.setAnimationStyle(titleBar.getBackgroundColor());
		popupWindow.setBackgroundDrawable(titleBar.getBackgroundDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
	}
	
	public void setEventInfo(String eventName, String eventId, Context context){
		// An empty name keeps the previous one, while eventId and context are always replaced, so
		// an empty eventId turns off both reports.
		if (!TextUtils.isEmpty(eventName)) {
			this.eventName = eventName;
		}
		this.eventId = eventId;
		this.eventContext = context;
	}
	
	protected void reportShow(){
		if (!TextUtils.isEmpty(eventId)) {
			RemarkReporter.insertNormalPage(eventContext, eventId, "99");
		}
		// Runs even when there is no eventId; dismissPopup sets the flag back to true.
		CommonSetting.getInstance().setRemindFlag(false);
	}
	
	protected void reportDismiss() {
		if (!TextUtils.isEmpty(eventId)) {
			RemarkReporter.insertNormalPageFlagged(eventContext,
					RemarkReporter.getPageName(eventId), eventName, false, false);
		}
	}

	public TitleBar getHost(){
		return this.host ;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void showAtDefault() {
		if (anchorView == null || host == null || popupWindow == null || popupWindow.getContentView() == null) {
			return;
		}
		popupWindow.showAtLocation(anchorView, 0,
				host.getLeftIconRes(), host.getRightIconRes());
		reportShow();
	}
	
	public void showAnchored(View anchor, int gravity, int offsetX, int offsetY){
		if (anchor == null){
			return;
		}
		
		int[] location = new int[2] ;
		anchor.getLocationOnScreen(location);
		if (anchorView == null || host == null || popupWindow == null
				|| popupWindow.getContentView() == null) {
			return;
		}
		// Centres the popup horizontally on the anchor and moves it down by half the host's
		// height. For example, an anchor at (300, 800) with width 200, height 100 and zero offsets
		// shows at (200, 850).
		popupWindow.showAtLocation(anchor, gravity, location[0] - host
				.getTitleColor() / 2 + offsetX, location[1]
				+ host.getRightTextColor() / 2 + offsetY);
		reportShow();
	}

	public void showAtOffset(int gravity) {
		if (anchorView == null || host == null || popupWindow == null
				|| popupWindow.getContentView() == null) {
			return;
		}
		// Uses the host's x offset but always 0 for y.
		popupWindow.showAtLocation(anchorView, gravity,
				host.getLeftIconRes(), 0);
		reportShow();
	}

	public void showAtGravity(int gravity) {
		if (anchorView == null || host == null || popupWindow == null
				|| popupWindow.getContentView() == null) {
			return;
		}
		
		popupWindow.showAtLocation(anchorView, gravity,
				host.getLeftIconRes(), host.getRightIconRes());
		reportShow();
	}

	public void release() {
		// host is nulled here, so recycle and reportDismiss run at most once per attachHost even
		// if release is called again; the listeners are cleared on every call.
		if (popupWindow != null && host != null) {
			host.recycle();
			reportDismiss();
			host = null;
		}
		dismissListener = null;
		touchHandler = null;
	}

	public void dismissPopup() {
		// Exceptions from dismiss are swallowed, and the remind flag is set to true even when
		// nothing was showing.
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			// ignore
		}
		CommonSetting.getInstance().setRemindFlag(true);
	}

	public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public boolean isShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	public void setSoftInputMode(int mode) {
		if (popupWindow != null) {
			popupWindow.setSoftInputMode(mode);
		}
	}
	
	/**
	 * Unlike setSoftInputMode, this has no null check, so call it only after attachHost.
	 */
	public void disableFocus() {
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
	}

	/**
	 * The content of the popup: the host given to attachHost.
	 */
	public TitleBar getContent() {
		return getHost();
	}

	/**
	 * The view the popup is shown over.
	 */
	public View getPopupView() {
		return getAnchorView();
	}

	/**
	 * Builds the popup for the given content (see attachHost); setGravity then shows it.
	 */
	public void setPopup(TitleBar titleBar) {
		attachHost(titleBar);
	}

	/**
	 * Only builds the popup, as attachHost does; nothing is shown until a show method runs.
	 */
	public void show(TitleBar titleBar) {
		attachHost(titleBar);
	}

	/**
	 * Shows the popup at the gravity, at the host's offsets (see showAtGravity).
	 */
	public void setGravity(int gravity) {
		showAtGravity(gravity);
	}

	public void showWithGravity(int gravity) {
		showAtGravity(gravity);
	}

	public void dismiss() {
		dismissPopup();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		setDismissListener(dismissListener);
	}
}
