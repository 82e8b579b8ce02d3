/*
 * First step of password recovery: the user enters a phone number or account ID and types the
 * characters shown in a locally drawn captcha image. The submit button is enabled only while the
 * first field has at least 11 characters and the code field is not empty. On tap, the captcha is
 * compared locally and then GetAccountInfoRequest is queued with the entered text. The reply's
 * retrieveType picks the next screen: SMS verification, the ID options screen or the failure
 * screen. Every child runs under request code 24, and a RESULT_OK from any of them finishes this
 * screen with RESULT_OK too.
 */
package com.galmeto.kk.account.findpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.appeal.AppealIdActivity;
import com.galmeto.kk.http.GetAccountInfoRequest;
import com.galmeto.kk.struct.GetAccountInfo;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CaptchaGenerator;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwdPhoneOrIdActivity extends BaseActivity implements View.OnClickListener {
	private CaptchaGenerator captchaManager;
	private EditInputLayout phoneInput, codeInput;
	private Button submitButton;
	private ImageView codeImage;
	private LoadingProgressDialog loadingDialog;
	private View rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_find_pwd_phone);
		initViews();
		updateSubmitButton();
		bindListeners();
	}

	private void initViews() {
		initTitleBar(getString(R.string.forget));
		captchaManager = CaptchaGenerator.getInstance();
		rootView = findViewById(R.id.kk_findpwd_phone_rootview);
		rootView.setOnClickListener(this);
        phoneInput = (EditInputLayout) findViewById(R.id.kk_findpwd_phone_edit);
		phoneInput.getEditext().setSingleLine();
		// Caps the field at 11 characters, the same length updateSubmitButton requires before
		// submit is enabled.
		phoneInput.setMaxLength(11);
		phoneInput.getEditext().setHint(R.string.phone_login__hint);
		phoneInput.getEditext().setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput = (EditInputLayout) findViewById(R.id.kk_findpwd_code_edit);
		codeInput.setHint(getString(R.string.kk_find_pwd_phone_iamge_code_hint));
		codeInput.getEditext().setSingleLine();
		// Strips every character outside 0-9, a-z and A-Z and keeps at most 4; see
		// RegexInputWatcher.
		codeInput.getEditext().addTextChangedListener(new RegexInputWatcher(codeInput.getEditext(), "[^0-9a-zA-Z]", 4));
        codeImage = (ImageView) findViewById(R.id.kk_findpwd_code_iamge);
		codeImage.setOnClickListener(this);
		// The first captcha is drawn here; isCodeValid compares the typed text against
		// captchaManager.getCode.
		codeImage.setImageBitmap(captchaManager.createBitmap());
		submitButton = (Button) findViewById(R.id.kk_findpwd_phone_btn);
		submitButton.setOnClickListener(this);
		findViewById(R.id.kk_account_appeal).setOnClickListener(this);
	}


	private void showLoadingDialog() {
		// Built once and then reused; back and outside taps cannot cancel it, so only
		// dismissLoadingDialog in the request callback closes it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.kk_loading));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);

		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void bindListeners() {
        phoneInput.getEditext().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field has focus and holds text.
                if(!hasFocus) {
                    phoneInput.hideClearButton();
                } else if(!TextUtils.isEmpty(phoneInput.getText())) {
                    phoneInput.showClearButton();
                }
            }
        });

        phoneInput.getEditext().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		codeInput.getEditext().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					codeInput.hideClearButton();
				} else if(!TextUtils.isEmpty(codeInput.getText())) {
					codeInput.showClearButton();
				}
			}
		});

        codeInput.getEditext().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.kk_account_appeal:
            // Started without a request code, so nothing it returns reaches onActivityResult.
            startActivity(new Intent(this, AppealIdActivity.class));
            break;
            case R.id.kk_findpwd_phone_btn:
            // The captcha is checked first; a wrong entry clears the field and replaces the
            // image.
            if (!isCodeValid()) {
                CommonUtil.showToast(getString(R.string.kk_find_pwd_phone_iamge_code_error_tip));
                codeInput.getEditext().setText(null);
                codeImage.setImageBitmap(captchaManager.createBitmap());
            } else if (TextUtils.isEmpty(phoneInput.getText())) {
                CommonUtil.showToast(getString(R.string.kk_find_pwd_verfiy_phone_no_format));
            } else {
                requestAccountInfo();
            }
            break;

        case R.id.kk_findpwd_phone_rootview:
            CommonUtil.hideSoftInputForActivity(this);
            break;
        case R.id.kk_findpwd_code_iamge:
            // Tapping the image draws a new captcha without touching the typed code.
            codeImage.setImageBitmap(captchaManager.createBitmap());
            break;
        default:
            break;
    	}
	}


	private void requestAccountInfo() {
		showLoadingDialog();
        GetAccountInfoRequest getAccountInfoRequest = new GetAccountInfoRequest(this, new ResultCallback<GenericParser<GetAccountInfo>>() {
			@Override
			public void onResult(GenericParser<GetAccountInfo> result) throws Exception {
				dismissLoadingDialog();
				// A new captcha is drawn on every reply, whether it succeeded or not.
				codeImage.setImageBitmap(captchaManager.createBitmap());
                if (result.isSuccess()) {
					// Example: retrieveType 2 with no phone, no bound accounts and verifyStatus 0
					// leaves nothing to offer, so the failure screen opens instead of
					// FindPwdIdActivity.
					if (result.getData().retrieveType == 2
							&& TextUtils.isEmpty(result.getData().phoneNum) && result.getData().boundAccounts.isEmpty()
							&& result.getData().verifyStatus == 0) {
						startActivityForResult(new Intent(FindPwdPhoneOrIdActivity.this, FindPwdFailedActivity.class), 24);
                    } else {
                        // Type 1 goes straight to SMS verification with the returned phone and
                        // stores the userId in AppSettings. Type 2 passes the whole
                        // GetAccountInfo, keyed by its simple class name, to FindPwdIdActivity.
                        // Any other type does nothing beyond the dialog and captcha refresh.
                        switch (result.getData().retrieveType) {
                        case 1:
                            Intent intent = new Intent(FindPwdPhoneOrIdActivity.this, FindPwdVerfiySmsActivity.class);
                            intent.putExtra("phoneNum", result.getData().phoneNum);
                            intent.putExtra("isGetObtain", true);
                            intent.putExtra("retrieveType", 1);
                            AppSettings.getInstance().setFindPwdUserId(result.getData().userId);
                            startActivityForResult(intent, 24);
                            break;

                        case 2:
                            intent = new Intent(FindPwdPhoneOrIdActivity.this, FindPwdIdActivity.class);
                            intent.putExtra(GetAccountInfo.class.getSimpleName(), result.getData());
                            startActivityForResult(intent, 24);
                            break;
                        default:
                            break;
                        }
                    }
                } else if (result.getCode() == 5101010602L) {
                    if (CommonUtil.isValidPhone(phoneInput.getText())) {
                        CommonUtil.showToast(getString(R.string.kk_find_pwd_verfiy_phone_none));
                    } else {
                        CommonUtil.showToast(getString(R.string.kk_find_pwd_verfiy_id_none));
                    }
                } else if (result.getCode() == 5101010603L) {
                    CommonUtil.showSingleButtonDialog(FindPwdPhoneOrIdActivity.this, getString(R.string.kk_find_pwd_verfiy_phone_exception));
                }
            }
        }, phoneInput.getText());
        TaskQueue.getInstance().add(getAccountInfoRequest);
    }

	private boolean isCodeValid() {
		// Case is ignored, so a typed "aB3x" matches a generated "AB3X".
		return codeInput.getText().equalsIgnoreCase(captchaManager.getCode());
	}

    private void updateSubmitButton() {
        // True only when the phone text is non-empty and at least 11 long and the code text is
        // non-empty; for example, 10 digits with any code gives false, and 11 digits with an empty
        // code also gives false.
        boolean isEnable = TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(phoneInput.getText())
                ||phoneInput.getText().length()<11?false:true;
        isEnable = TextUtils.isEmpty(codeInput.getText())?false: isEnable;
        submitButton.setEnabled(isEnable);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from any screen started with code 24 closes this one as well.
		if (requestCode == 24 && resultCode == RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	// 正则输入限制input
	class RegexInputWatcher implements TextWatcher {

		/**
		 * Null when no forbid pattern was given, in which case filter returns the text unchanged.
		 */
		private Pattern pattern;
		private int maxLength = 0;
		/**
		 * Length after the latest change, which afterTextChanged compares against maxLength to
		 * decide whether to trim.
		 */
		private int lastLength = 0;
		private EditText editText;

		public RegexInputWatcher(EditText edittext, String forbidRegex, int length) {
			super();
			if (!TextUtils.isEmpty(forbidRegex)) {
				pattern = Pattern.compile(forbidRegex);
			}
			maxLength = length;
            editText = edittext;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Filters the whole text, not only the inserted span, then moves the caret to the end;
			// for example, typing "-" after "ab" gives "ab-", which filter turns into "ab" and
			// writes back.
			lastLength = before + count;
			if (editText == null) {
				return;
			}
			String src = editText.getText().toString();
			String dst = filter(src);
			if (!src.equals(dst)) {
				editText.setText(dst);
			}
			editText.setSelection(editText.length());
			lastLength = editText.length();
		}

        int selectionEnd = 0;

		@Override
		public void afterTextChanged(Editable editable) {
			// Example: with "abcd" present and "e" typed, lastLength is 5, which is above 4, so
			// the span from index 4 to the caret is deleted and "abcd" remains. A maxLength of 0
			// or less turns trimming off.
			if (maxLength > 0 && lastLength > maxLength) {
				selectionEnd = editText.getSelectionEnd();
				editable.delete(maxLength, selectionEnd);
			}
            updateSubmitButton();
		}

		public String filter(String content) {
			if (pattern != null) {
				Matcher matcher = pattern.matcher(content);
				// Removes every match of the forbid pattern, so a class of disallowed characters
				// leaves only the allowed ones.
				return matcher.replaceAll("");
			}
			return content;
		}
	}
}
