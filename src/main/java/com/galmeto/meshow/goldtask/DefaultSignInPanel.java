/*
 * Concrete sign-in page whose holder factory returns a SignInPageHolder bound to the given root
 * view.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;

public class DefaultSignInPanel extends SignInPanel {
	public DefaultSignInPanel(Context context) {
		super(context);
	}

	@Override
	public PayGoldView createSignInHolder(View rootView) {
		return new SignInPageHolder(context, rootView);
	}
}
