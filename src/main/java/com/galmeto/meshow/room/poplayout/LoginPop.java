package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.meshow.room.R;

/**
 * Title-bar description with the title hidden and no offsets.
 */
public class LoginPop implements TitleBar {
	private final static String TAG = LoginPop.class.getSimpleName();

	private Context context;

	private static int maxAmount = 10000;
	private static int stepAmount = 1000;

	private View view;

	@Override
	public View getBarView() {
		// view is never assigned in this class, so this always returns null.
		return view;
	}

	@Override
	public void recycle() {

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
		// Returns a style resource id, not a color.
		return R.style.KKRoomPopupLoginAnimation;
	}
	
	@Override
	public Drawable getBackgroundDrawable() {
		return context.getResources().getDrawable(android.R.color.transparent);
	}
	
	@Override
	public boolean isTitleVisible() {
		return false;
	}

}
