/*
 * Provides a login prompt view with six buttons, each given a click listener through one of the
 * TitleBarListeners setters. Each setter stores its listener and binds it at once if the view
 * already exists. getBarView binds all stored listeners when it first inflates the view, so the
 * setters may be called before or after the view is built. recycle drops only the view and keeps
 * the listeners for the next inflation.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkbasiclib.ui.TitleBarListeners;
import com.galmeto.meshow.room.R;

/**
 * Login prompt shown at the bottom of the room: one button for each way of logging in. Its title
 * is hidden and it has no offsets.
 */
public class LoginPop implements TitleBarListeners {
	private final static String TAG = LoginPop.class.getSimpleName();

	private Context context;

	private static int maxAmount = 10000;
	private static int stepAmount = 1000;

	private View view;

	/**
	 * Each stays null until its setter runs; a null listener leaves that button with no click
	 * handler.
	 */
	private View.OnClickListener phoneListener, weChatListener, qqListener, sinaListener,
			moreListener, kkListener;

	public LoginPop(Context context) {
		this.context = context;
	}

	@Override
	public View getBarView() {
		// Inflated once and reused until recycle; the listeners set so far are applied then.
		if (view == null && context != null) {
			// Reached only with a non-null context; otherwise getBarView returns null while no
			// view exists.
			view = LayoutInflater.from(context).inflate(R.layout.kk_room_login_pop, null);
			view.setFocusable(true);
			view.findViewById(R.id.login_phone).setOnClickListener(phoneListener);
			view.findViewById(R.id.login_wechat).setOnClickListener(weChatListener);
			view.findViewById(R.id.login_qq).setOnClickListener(qqListener);
			view.findViewById(R.id.login_sina).setOnClickListener(sinaListener);
			view.findViewById(R.id.login_more).setOnClickListener(moreListener);
			view.findViewById(R.id.login_kk).setOnClickListener(kkListener);
		}
		return view;
	}

	@Override
	public void recycle() {
		// The listeners survive this, so the next getBarView applies them again to a fresh view.
		view = null;
	}

	/**
	 * Phone number login.
	 */
	@Override
	public void setLeftClickListener(View.OnClickListener listener) {
		phoneListener = listener;
		bind(R.id.login_phone, listener);
	}

	/**
	 * WeChat login.
	 */
	@Override
	public void setRightClickListener(View.OnClickListener listener) {
		weChatListener = listener;
		bind(R.id.login_wechat, listener);
	}

	/**
	 * QQ login.
	 */
	@Override
	public void setRightTextClickListener(View.OnClickListener listener) {
		qqListener = listener;
		bind(R.id.login_qq, listener);
	}

	/**
	 * Weibo login.
	 */
	@Override
	public void setTitleClickListener(View.OnClickListener listener) {
		sinaListener = listener;
		bind(R.id.login_sina, listener);
	}

	/**
	 * More ways of logging in.
	 */
	@Override
	public void setTitleBarLineClickListener(View.OnClickListener listener) {
		moreListener = listener;
		bind(R.id.login_more, listener);
	}

	/**
	 * Account and password login.
	 */
	@Override
	public void setTitleBarClickListener(View.OnClickListener listener) {
		kkListener = listener;
		bind(R.id.login_kk, listener);
	}

	/**
	 * Every setter uses this, so a listener set after inflation still reaches the visible button.
	 * Before inflation it does nothing, and getBarView applies the stored value later.
	 */
	private void bind(int id, View.OnClickListener listener) {
		if (view != null) {
			view.findViewById(id).setOnClickListener(listener);
		}
	}

	@Override
	public int getLeftIconRes() {
		return 0;
	}

	@Override
	public int getRightIconRes() {
		return 0;
	}

	@Override
	public int getTitleColor() {
		return 0xFFFFFFFF;
	}
	
	@Override
	public int getRightTextColor() {
		return 0xFFFFFFFF;
	}

	@Override
	public int getBackgroundColor() {
		// Returns an animation style resource id rather than a color.
		return R.style.KKRoomPopupLoginAnimation;
	}
	
	@Override
	public Drawable getBackgroundDrawable() {
		// Needs a non-null context; nothing in this class clears it.
		return context.getResources().getDrawable(android.R.color.transparent);
	}
	
	@Override
	public boolean isTitleVisible() {
		return false;
	}

}
