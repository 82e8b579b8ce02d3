/*
 * Sign-in page holder that gives the body layout a kk_f7f7f7 background, and the list and reported
 * background colour kk_ffffff. It supplies SignInTabStyle as the list adapter. Null layouts or
 * views are skipped.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.galmeto.meshow.room.R;

public class SignInPageHolder extends PayGoldView {
	public SignInPageHolder(Context pageContext, View rootView) {
		super(pageContext, rootView);
	}

	@Override
	protected void bindBodyLayout(LinearLayout bodyLayout) {
		if (bodyLayout != null) {
			bodyLayout.setBackgroundResource(R.color.kk_f7f7f7);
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
		// Resolved through pageContext on every call, so the colour follows that context's
		// resources.
		return ContextCompat.getColor(pageContext, R.color.kk_ffffff);
	}

	@Override
	protected SignInRecyclerAdapter createAdapter() {
		return new SignInTabStyle(pageContext);
	}
}
