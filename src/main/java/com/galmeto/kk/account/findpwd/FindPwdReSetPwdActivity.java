/*
 * Reuses the parent reset-password screen and only adds a RESULT_OK result when the reset response
 * reports success.
 */
package com.galmeto.kk.account.findpwd;

import android.app.Activity;

import com.galmeto.kk.retrievepw.ResetPassWordActivity;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * 找回密码的最后一步：为 "userId" 账号设置新密码。输入、校验和提交都沿用 ResetPassWordActivity；
 * 设置成功时返回 RESULT_OK，让前面找回密码的页面一起关闭。
 */
public class FindPwdReSetPwdActivity extends ResetPassWordActivity {

	@Override
	public void onResult(ResponseParser parser) throws Exception {
		// The result is set before the parent handles the response, so it is already in place
		// whatever the parent does next.
		if (parser.getState() == 40000012 && parser.isSuccess()) {
			setResult(Activity.RESULT_OK);
		}
		super.onResult(parser);
	}
}
