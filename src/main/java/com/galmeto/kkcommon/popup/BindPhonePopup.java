/*
 * Supplies a lazily built bind-phone notice view together with fixed size, offset, style and
 * background values through the TitleBarProvider methods. getBarView inflates the layout once and
 * caches it, and recycle drops the cache so the next getBarView call inflates it afresh.
 */
package com.galmeto.kkcommon.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBarProvider;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;

public class BindPhonePopup implements TitleBarProvider {

	private Context context;
	private View rootView;
	private View.OnClickListener bindClickListener, closeClickListener;
	private int noticeResId;

	public BindPhonePopup(Context context) {
		this.context = context;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getBarView() {
		// The click listeners and the notice resource are read only here, on first inflation, so
		// later changes reach the view only after recycle and a new getBarView call.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.kk_chat_need_bind_phone, null);
			rootView.setFocusable(true);
			TextView tv = (TextView) rootView.findViewById(R.id.bind_phone_btn);
			if (bindClickListener != null) {
				tv.setOnClickListener(bindClickListener);
			} else {
				// With no bind listener, the button falls back to CommonUtil.openForgotPassword
				// with 0L.
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.openForgotPassword(context, 0L);
					}
				});
			}
			
			ImageView closeBtn = (ImageView) rootView.findViewById(R.id.close_btn);
			closeBtn.setOnClickListener(closeClickListener);
			TextView noticeView = (TextView)rootView.findViewById(R.id.bind_notice);
			// Zero means no override, so the layout's own notice text stays.
			if (noticeResId != 0){
				noticeView.setText(noticeResId);
			}
		}
		return rootView;
	}
	
	@Override
	public void recycle() {
		rootView = null;
	}

	@Override
	public int getLeftIconRes() {
		return 0;
	}

	@Override
	public int getRightIconRes() {
		// Half of what remains of screenMaxSide after the px value of 220 dp; for example, 1920
		// and 660 give 630.
		return (AppEnvironment.screenMaxSide - CommonUtil.dpToPx(context, 220f)) / 2;
	}

	@Override
	public int getTitleColor() {
		return -1;
	}

	@Override
	public int getRightTextColor() {
		return -2;
	}

	@Override
	public int getBackgroundColor() {
		// Returns a style resource id, not a colour value.
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return context.getResources().getDrawable(android.R.color.transparent);
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}
	
}
