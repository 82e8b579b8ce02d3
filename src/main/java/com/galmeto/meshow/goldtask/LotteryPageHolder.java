/*
 * Lottery page holder that uses TaskRecyclerPanel for its list and sets the kk_f7f7f7 colour on
 * the root layout; a null root layout is left unchanged.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.meshow.room.R;

public class LotteryPageHolder extends BaseLotteryHolder {
	public LotteryPageHolder(Context context, View rootView) {
		super(context, rootView);
	}

	@Override
	protected BaseTaskRecycler createRecyclerPanel() {
		return new TaskRecyclerPanel(context);
	}

	@Override
	protected void bindRootLayout(RelativeLayout rootLayout) {
		if (rootLayout != null) {
			rootLayout.setBackgroundResource(R.color.kk_f7f7f7);
		}
	}
}
