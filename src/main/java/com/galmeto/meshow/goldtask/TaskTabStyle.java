/*
 * Drawables and colours for task list items; all text uses kk_333333.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.galmeto.meshow.room.R;

public class TaskTabStyle extends BaseTaskTabStyle {
	public TaskTabStyle(Context context) {
		super(context);
	}

	@Override
	protected int getHeadBgRes(boolean isLast, boolean isAchieved) {
		// The last item gets the frame drawable only while not yet achieved; an achieved last item
		// and every other item get the solid disabled one, the reverse of the sign-in style.
		return isLast
			? (isAchieved ? R.drawable.kk_bg_activity_top_half_circle_solid_disable : R.drawable.kk_bg_activity_top_half_circle_frame_nomal)
			: R.drawable.kk_bg_activity_top_half_circle_solid_disable;
	}

	@Override
	protected int getTopBgRes() {
		return R.drawable.kk_bg_activity_top_half_circle_solid_disable;
	}

	@Override
	protected int getTextColor() {
		return ContextCompat.getColor(context, R.color.kk_333333);
	}

	@Override
	protected int getCircleBgRes() {
		return R.drawable.kk_button_circle_solid_49_c5c5c5_normal;
	}

	@Override
	protected int getDefaultIconRes() {
		return R.drawable.kk_activity_gold_icon_disable;
	}
}
