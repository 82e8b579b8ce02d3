/*
 * Dead-end screen that offers only a contact-support button when an account has no usable recovery
 * route. Both that button and the title-bar back finish with RESULT_OK. FindPwdPhoneOrIdActivity,
 * which opens this screen under request code 24, then finishes as well, so the whole recovery flow
 * closes.
 */
package com.galmeto.kk.account.findpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmeto.kk.R;
import com.galmeto.kk.main.more.CustomerServiceActivity;
import com.galmeto.kkcommon.activity.BaseActivity;

public class FindPwdFailedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_find_pwd_failed);
		initViews();
	}

	private void initViews() {
		initTitleBar(getString(R.string.forget), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}, null);
		findViewById(R.id.kk_findpwd_failed_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindPwdFailedActivity.this, CustomerServiceActivity.class));
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
