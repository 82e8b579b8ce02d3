/*
 * Sends an SMS code to the phone number from the "phoneNum" extra and starts a 60-second resend
 * countdown. On "next" it passes the entered code to onCodeEntered, which subclasses override to
 * choose the next step. Every child screen is started for a result. Any RESULT_OK coming back is
 * passed on, and this page finishes, so a whole chain of these pages closes together. Back asks
 * for confirmation, and quitting also returns RESULT_OK. The loading dialog is shared by this
 * class and its subclasses through showLoading and hideLoading.
 */
package com.galmeto.kk.account.findpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.appeal.AppealIdActivity;
import com.galmeto.kk.retrievepw.ChangePhoneTypeActivity;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.sns.req.KeywordRequest;

/**
 * 找回密码：给账号绑定的手机号发短信验证码。输入验证码后打开该手机号绑定的账号列表
 * (FindPwdAccountListActivity)，由它用手机号和验证码查询账号。
 * 下一步返回 RESULT_OK 时本页也带着 RESULT_OK 关闭。
 */
public class FindPwdVerfiySmsActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	/**
	 * 找回密码的短信类型，与账号列表查询(IdentifyPhoneRequest)的类型一致
	 */
	protected static final int FIND_PWD_SMS_TYPE = 39;

	/**
	 * Sent with the code request and shown masked in the tip; it is null when the extra is
	 * missing.
	 */
	protected String phoneNum;
	protected EditInputLayout codeInput;
	private Button getCodeButton;
	private Button nextButton;
	/**
	 * Created on the first successful send and restarted on later ones.
	 */
	private ResendCountDownTimer countDownTimer;
	private LoadingProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_verify_phone);
		phoneNum = getIntent().getStringExtra("phoneNum");
		initViews();
		// isGetObtain: 进入页面即发送验证码
		if (getIntent().getBooleanExtra("isGetObtain", false)) {
			requestVerifyCode();
		}
	}

	private void initViews() {
		initTitleBar(getString(R.string.forget), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, null);
		TextView phoneTip = (TextView) findViewById(R.id.kk_verify_phone_tip);
		// The number is masked before display rather than shown in full.
		phoneTip.setText(getString(R.string.kk_verify_phone_tips, CommonUtil.maskIdNumber(phoneNum)));
		codeInput = (EditInputLayout) findViewById(R.id.kk_verify_phone_code_in);
		// Codes are limited to six characters and entered as digits only.
		codeInput.setMaxLength(6);
		codeInput.setHint(getString(R.string.kk_verify_phone_hint));
		codeInput.getEditext().setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.getEditext().addTextChangedListener(this);
		getCodeButton = (Button) findViewById(R.id.kk_verify_phone_code_button);
		getCodeButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.kk_verify_phone_nextButton);
		// Stays disabled until the input holds text; onTextChanged keeps it in sync.
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(this);
		findViewById(R.id.kk_verify_phone_no_found).setOnClickListener(this);
		findViewById(R.id.kk_account_appeal).setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any non-empty input enables the button; the code length is not checked here.
		nextButton.setEnabled(!TextUtils.isEmpty(s));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kk_verify_phone_code_button:
			requestVerifyCode();
			break;
		case R.id.kk_verify_phone_nextButton:
			CommonUtil.hideSoftInputForActivity(this);
			// Subclasses decide what happens with the code; the base class opens the account list.
			onCodeEntered(codeInput.getText());
			break;
		case R.id.kk_verify_phone_no_found:
			// Request code 25. Because onActivityResult checks only the result code, a RESULT_OK
			// from this screen also closes the page.
			startActivityForResult(new Intent(this, ChangePhoneTypeActivity.class), 25);
			break;
		case R.id.kk_account_appeal:
			startActivity(new Intent(this, AppealIdActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 用户ID，为0时发送验证码的请求带当前用户
	 */
	protected long getFindPwdUserId() {
		// Sent with every code request; FindPwdVerfiyPhoneActivity overrides it with the ID from
		// its extra.
		return 0;
	}

	/**
	 * 下一步：打开手机号绑定的账号列表
	 */
	protected void onCodeEntered(String code) {
		Intent intent = new Intent(this, FindPwdAccountListActivity.class);
		intent.putExtra("phoneNum", phoneNum);
		intent.putExtra("verifyCode", code);
		// Request code 24. RESULT_OK from the list is passed on by onActivityResult.
		startActivityForResult(intent, 24);
	}

	protected void requestVerifyCode() {
		showLoading(getString(R.string.kk_loading));
		TaskQueue.getInstance().add(new KeywordRequest(this, new ResultCallback<SimpleParser>() {
			@Override
			public void onResult(SimpleParser result) throws Exception {
				// On failure the dialog closes with no toast or timer here, and the resend button
				// stays as it was.
				hideLoading();
				if (result.isSuccess()) {
					if (countDownTimer == null) {
						// 60000 ms total with a tick every 1000 ms; reusing the timer restarts the
						// count from 60 s.
						countDownTimer = new ResendCountDownTimer(60000, 1000);
					}
					countDownTimer.start();
					CommonUtil.showToast(FindPwdVerfiySmsActivity.this, R.string.get_verify_code);
				}
			}
		}, phoneNum, getFindPwdUserId(), FIND_PWD_SMS_TYPE));
	}

	protected void showLoading(String msg) {
		// The message and the non-cancelable settings are applied only when the dialog is first
		// built.
		if (loadingDialog == null) {
			loadingDialog = new LoadingProgressDialog(this);
			loadingDialog.setMessage(msg);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	protected void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts, so a RESULT_OK from any child screen closes this page with
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Avoids showing a dialog on an activity that is already finishing.
		if (!isFinishing()) {
			new CommonDialog.Builder(this).setMessageRes(R.string.kk_find_pwd_back_tip).setPositiveButtonRes(R.string.kk_quit, new CommonDialog.DialogClickListener() {
				@Override
				public void onClick(CommonDialog dialog) {
					// Quitting returns RESULT_OK so that earlier pages in the chain close as well.
					setResult(Activity.RESULT_OK);
					finish();
				}
			}).build().show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise update the buttons after the page is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		hideLoading();
	}

	private class ResendCountDownTimer extends CountDownTimer {
		ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Rounds and subtracts one, so a tick at 59990 ms gives round(59.99) − 1 = 59 and the
			// last tick near 1000 ms gives 0.
			int time = (int) (Math.round((double) millisUntilFinished / 1000) - 1);
			getCodeButton.setText(String.valueOf(time) + ResourceUtil.getFormattedString(R.string.verify_code_common));
			getCodeButton.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// The button becomes clickable again only once the whole countdown ends.
			getCodeButton.setText(ResourceUtil.getFormattedString(R.string.again_verify_code));
			getCodeButton.setEnabled(true);
		}
	}
}
