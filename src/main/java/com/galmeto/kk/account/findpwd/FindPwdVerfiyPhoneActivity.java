/*
 * Variant of the SMS page for an account ID that arrives in the "userId" extra. The ID goes into
 * the code request through getFindPwdUserId. After IdentifyPhoneRequest accepts the code, this
 * page opens the reset page for the same ID instead of the account list.
 */
package com.galmeto.kk.account.findpwd;

import android.content.Intent;

import com.galmeto.kk.R;
import com.galmeto.kk.http.IdentifyPhoneRequest;
import com.galmeto.kk.struct.IdentifyPhoneByType;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.GenericParser;

/**
 * 按账号ID找回密码：给该账号绑定的手机号发验证码，验证通过后直接为这个账号(userId)重设密码。
 */
public class FindPwdVerfiyPhoneActivity extends FindPwdVerfiySmsActivity {

	@Override
	protected long getFindPwdUserId() {
		// Without the extra this returns 0, the same value the base class uses.
		return getIntent().getLongExtra("userId", 0);
	}

	@Override
	protected void onCodeEntered(String code) {
		showLoading(getString(R.string.verify_code_submit));
		TaskQueue.getInstance().add(new IdentifyPhoneRequest(this, new ResultCallback<GenericParser<IdentifyPhoneByType>>() {
			@Override
			public void onResult(GenericParser<IdentifyPhoneByType> result) throws Exception {
				// The loading dialog is hidden whatever the outcome; on failure the page stays
				// open and shows nothing further here.
				hideLoading();
				if (result.isSuccess()) {
					Intent intent = new Intent(FindPwdVerfiyPhoneActivity.this, FindPwdReSetPwdActivity.class);
					intent.putExtra("userId", getFindPwdUserId());
					// Uses the same request code 24 as the base class. A RESULT_OK from the reset
					// page closes this page through the base onActivityResult.
					startActivityForResult(intent, 24);
				}
			}
		}, phoneNum, code, FIND_PWD_SMS_TYPE));
	}
}
