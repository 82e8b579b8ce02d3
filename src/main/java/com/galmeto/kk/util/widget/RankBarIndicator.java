/*
 * Builds a three-tab bar from an inflated layout, with an image indicator sized to one tab's share
 * of a fixed 210dp width, and passes tab clicks to an outside listener. The constructor chain sets
 * default colors, resets tabState and then calls initViews. initViews wires the day, week and all
 * text views to tabClickListener and records them in tabViews. A click turns the tab's string tag
 * into an integer index for tabCallback. The position field is saved and restored in a Bundle
 * together with the parent's state.
 */
package com.galmeto.kk.util.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.BaseBarIndicator;

import java.util.ArrayList;

public class RankBarIndicator extends FrameLayout {

	private static final String TAG = BaseBarIndicator.class.getSimpleName();

	public ImageView       indicatorView;
	public RelativeLayout.LayoutParams indicatorParams;
	public int             itemWidth;
	private TextView dayView;
	private TextView weekView;
	private TextView allView;
	private LinearLayout tabLayout;

	public int bgColor, textColor;
	private int position;

	public TabState tabState;
	public BaseBarIndicator.TabClickListener tabCallback;

	public ArrayList<TextView> tabViews = new ArrayList<>();

	public RankBarIndicator(@NonNull Context context) {
		this(context, null);
	}

	public RankBarIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankBarIndicator(@NonNull Context context,
	                            @Nullable AttributeSet attrs,
	                            int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Colors are ARGB ints: an opaque blue background and opaque white text.
		bgColor = 0xff4096ff;
		textColor = 0xffffffff;
		tabState = new TabState();
		initViews();
	}


	public void setIndicatorBg(int res) {
		indicatorView.setImageResource(res);
	}

	public void setTabClickCallBack(BaseBarIndicator.TabClickListener callback) {
		tabCallback = callback;
	}

	public void initViews() {

		tabState.reset();

		LayoutInflater.from(getContext()).inflate(R.layout.kk_view_rank_bar, RankBarIndicator.this, true);
		indicatorView = ((ImageView) findViewById(R.id.indicator_view));
		tabLayout = (LinearLayout) findViewById(R.id.ll_layout);

		dayView = (TextView) findViewById(R.id.tv_day);
		weekView = (TextView) findViewById(R.id.tv_week);
		allView = (TextView) findViewById(R.id.tv_all);

		dayView.setOnClickListener(tabClickListener);
		weekView.setOnClickListener(tabClickListener);
		allView.setOnClickListener(tabClickListener);


		// The list order, day, week, all, is the tab order.
		tabViews.add(dayView);
		tabViews.add(weekView);
		tabViews.add(allView);


		// Each tab gets an equal share of a fixed 210dp span, and integer division truncates; at
		// density 2, 210dp is 420px and itemWidth is 420 / 3 = 140px. The indicator starts at the
		// left edge with that width.
		itemWidth = CommonUtil.dpToPx(210) / getItemNum();
		// The cast requires the indicator's parent in the inflated layout to be a RelativeLayout;
		// any other parent makes it throw ClassCastException.
		indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
		indicatorParams.leftMargin = 0;
		indicatorParams.width = itemWidth;
		indicatorView.setVisibility(View.VISIBLE);
		indicatorView.setLayoutParams(indicatorParams);
	}

	/**
	 * Fixed tab count used as the divisor for itemWidth, so it must stay non-zero.
	 */
	public int getItemNum() {
		return 3;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The parent's state and the position are wrapped in one Bundle under the keys that
		// onRestoreInstanceState reads back; the framework saves view state only for views that
		// have an id.
		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putInt("position", position);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// A state that is not a Bundle goes to the parent unchanged; a Bundle is unwrapped so the
		// parent gets back only its own saved state.
		Parcelable superState = state;
		if(state instanceof Bundle){
			Bundle bundle = (Bundle) state;
			position = bundle.getInt("position");
			Logger.info(TAG, "onRestoreInstanceState pos = " + position);
			superState = bundle.getParcelable("superState");
		}

		super.onRestoreInstanceState(superState);
	}

	/**
	 * Holds an offset, -1 when unset, and a selected index; reset returns both to these starting
	 * values.
	 */
	public static class TabState {
		float offset = -1;
		int   index  = 0;

		public void reset() {
			offset = -1;
			index = 0;
		}
	}

	public View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tabCallback != null) {
				// Each tab view must carry a String tag holding a decimal integer; a missing tag
				// or non-numeric text makes Integer.valueOf throw. With no callback set, the click
				// is dropped.
				tabCallback.onTabClick(Integer.valueOf((String)v.getTag()));
			}
		}
	};

}
