/*
 * Vertical room gift popup that can replace the send target id with a set duration, and whose tab
 * reset only zeroes the shared batch number.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftSelection;

public class TimedGiftPopLayout extends VertRoomGiftPopup {
	
	private long duration;

	public TimedGiftPopLayout(Context context, View parent) {
		super(context, parent);
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	@Override
	protected long getSendTargetId() {
		// Only a positive duration is used; 0, which is the default until setDuration is called,
		// falls back to the parent's id.
		return duration > 0 ? duration : super.getSendTargetId();
	}

	@Override
	public void resetTabs() {
		GiftSelection.getInstance().batchNumber = 0;
	}
}
