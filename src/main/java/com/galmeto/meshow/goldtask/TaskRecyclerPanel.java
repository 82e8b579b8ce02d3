/*
 * Task list styling: inflates the regular and sign-in item layouts, gives titles a kk_ffffff
 * background and kk_333333 text, colours the list kk_ffffff and supplies TaskTabStyle. Null views
 * passed to the bind methods are ignored.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

public class TaskRecyclerPanel extends BaseTaskRecycler {

	/**
	 * Keeps the constructor's context for the colour lookups and the tab style, while the
	 * inflaters use the inherited context field.
	 */
	private Context taskContext;

	public TaskRecyclerPanel(Context context) {
		super(context);
		taskContext = context;
	}

	@Override
	protected View createItemView(ViewGroup parent) {
		// Inflated with attachToRoot false, so the parent's layout params apply but the caller
		// decides when the view is added.
		return LayoutInflater.from(context).inflate(R.layout.kk_task_activity_recycler_item, parent, false);
	}

	@Override
	protected View createSignInItemView(ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.kk_task_activity_sign_in_item, parent, false);
	}

	@Override
	protected void bindItemBackground(TextView titleView) {
		if (titleView != null) {
			titleView.setBackgroundResource(R.color.kk_ffffff);
		}
	}

	@Override
	protected void bindItemTextColor(TextView titleView) {
		if (titleView != null) {
			titleView.setTextColor(ContextCompat.getColor(taskContext, R.color.kk_333333));
		}
	}

	@Override
	protected void bindRecyclerView(RecyclerView recyclerView) {
		if (recyclerView != null) {
			recyclerView.setBackgroundResource(R.color.kk_ffffff);
		}
	}

	@Override
	protected int getBackgroundColor() {
		return ContextCompat.getColor(taskContext, R.color.kk_ffffff);
	}

	@Override
	protected BaseTaskTabStyle createTabStyle() {
		return new TaskTabStyle(taskContext);
	}
}
