/*
 * Concrete lottery page that supplies a LotteryPageHolder, built from the page's context and the
 * given root view, as its task view.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;

public class DefaultLotteryPanel extends TaskPageView {
	public DefaultLotteryPanel(Context context) {
		super(context);
	}

	@Override
	public BaseLotteryHolder createTaskView(View rootView) {
		return new LotteryPageHolder(context, rootView);
	}
}
