/*
 * Horizontal gift popup whose resetSelection override does not call the parent version and only
 * zeroes the batch number in the shared GiftSelection singleton.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftSelection;

public class GiftPopLayout extends HorizontalGiftPop {

	public GiftPopLayout(Context context, View rootView) {
		super(context, rootView);
	}

	@Override
	protected void resetSelection() {
		GiftSelection.getInstance().batchNumber = 0;
	}
}
