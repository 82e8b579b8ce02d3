/*
 * Draws a three-tab top bar with an underline indicator that slides under the tabs as a
 * pager-style position and fraction are passed to moveIndicator. Tab taps only report index 0, 1
 * or 2 to the registered callback; moving the indicator is left to the caller. The last position
 * is kept in savedPosition, saved with the view state, and reapplied once the bar has been
 * measured.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;

public class TopBarIndicator extends FrameLayout{

	private static final String TAG = TopBarIndicator.class.getSimpleName();
	private TextView homeTab , hotTab , channelTab;
	private View indicatorView;
	private LinearLayout.LayoutParams indicatorParams;
	private int currentTab = 0 , tabWidth;

	private OnTabClickListener tabClickCallBack;

	public TopBarIndicator(Context context) {
		this(context,null);
	}

	public TopBarIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopBarIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}


	public void setTabClickCallBack(OnTabClickListener tabClickCallBack) {
		this.tabClickCallBack = tabClickCallBack;
	}

	public interface OnTabClickListener {
		void onTabClick(int position);
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.kk_topbar_indicator, this, true);
		indicatorView = findViewById(R.id.indicator_view);
		homeTab = (TextView) findViewById(R.id.txt_home);
		hotTab = (TextView) findViewById(R.id.txt_hot);
		channelTab = (TextView) findViewById(R.id.txt_channel);

		homeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tabClickCallBack != null){
					tabClickCallBack.onTabClick(0);
				}
			}
		});

		hotTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tabClickCallBack != null){
					tabClickCallBack.onTabClick(1);
				}
			}
		});

		channelTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tabClickCallBack != null){
					tabClickCallBack.onTabClick(2);
				}
			}
		});
	}

	private boolean showChannel;
	public void setShowChannel(boolean showChannel) {
		this.showChannel = showChannel;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Posting waits until layout, so the measured width is known. The indicator is one third
		// of the width minus 20 dp; for example, 1080 px at density 3 gives tabWidth 360 and an
		// indicator 300 px wide.
		post(new Runnable() {
			@Override
			public void run() {
				tabWidth = TopBarIndicator.this.getMeasuredWidth() / 3;
				indicatorParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
				indicatorParams.width = tabWidth - (int)(20 * AppEnvironment.screenDensity);
				indicatorView.setLayoutParams(indicatorParams);
				// showChannel places the indicator under the third tab once, then clears itself.
				if(showChannel){
					moveIndicator(1,1.0f,1);
					showChannel = false;
				}

				// savedPosition 1 maps to moveIndicator(0, 1.0) and 2 to moveIndicator(1, 1.0),
				// which put the indicator under the second and third tab.
				if(savedPosition > 0){
					if(savedPosition == 1){
						moveIndicator(0,1.0f,1);
					}else if(savedPosition == 2){
						moveIndicator(1,1.0f,1);
					}
				}
			}
		});
	}

	/**
	 * The tab index from 0 to 2 last reached through moveIndicator; it is saved in and restored
	 * from the Bundle.
	 */
	private int savedPosition;
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		Parcelable superState = super.onSaveInstanceState();
		state.putParcelable("superState", superState);
		state.putInt("position", savedPosition);
		return state;
	}


	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if(state instanceof Bundle){
			Bundle ss = (Bundle) state;
			savedPosition = ss.getInt("position");
			Logger.info(TAG, "onRestoreInstanceState pos = " + savedPosition);
			state = ss.getParcelable("superState");
		}
		super.onRestoreInstanceState(state);
	}

	/**
	 * Does nothing until the posted layout step has set indicatorParams. The left margin is the
	 * tab start plus 10 dp plus the offset times tabWidth, and savedPosition rounds to the nearer
	 * tab. With tabWidth 360 at density 3, position 1 and offset 0.5 give 360*0.5+360+30 = 570,
	 * and savedPosition is 1+round(0.5) = 2.
	 */
	public void moveIndicator(int position , float positionOffset, int positionOffsetPixels){
		if(indicatorParams == null){
			return;
		}
		switch (position){
			case 0:
				savedPosition = Math.round(positionOffset);
				int homeStartX = (int) ((tabWidth) * positionOffset) + (int)(10 * AppEnvironment.screenDensity);
				indicatorParams.leftMargin = homeStartX;
				indicatorView.setLayoutParams(indicatorParams);
				break;
			case 1:
				savedPosition = 1 + Math.round(positionOffset);
				int hotStartX = (int)((tabWidth) * positionOffset) + tabWidth + (int)(10 * AppEnvironment.screenDensity);
				indicatorParams.leftMargin = hotStartX;
				indicatorView.setLayoutParams(indicatorParams);
				break;
			case 2:
				savedPosition = 2;
				int channelStartX = tabWidth * 2 + (int)(10 * AppEnvironment.screenDensity);
				indicatorParams.leftMargin = channelStartX;
				indicatorView.setLayoutParams(indicatorParams);
				break;
		}
	}

}
