/*
 * Lets a signed-in user change the account password. Each of the three password fields (old, new,
 * confirm) has a clear button and a reveal toggle that show only while the field has focus. The
 * new and confirm fields also show a strength indicator, and the submit button in the title bar is
 * enabled only while all three hold at least six characters. submitPassword validates the input
 * and queues a CheckPasswordReq for phone accounts (new password only) or a PasswordKeyReq for
 * other accounts (old and new). Results come back through onResult because the activity registers
 * with RequestDispatcher in onCreate and unregisters in onDestroy. A row below the fields offers
 * reset by SMS code, or customer service when no phone number is stored.
 */
package com.galmeto.kk.main.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.account.AccountManager;
import com.galmeto.kk.http.CheckPasswordReq;
import com.galmeto.kk.http.PasswordKeyReq;
import com.galmeto.kk.retrievepw.VerifyCodeActivity;
import com.galmeto.kk.util.PasswordStrength;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;

public class ResetPassword extends BaseActivity implements ResultCallback<ResponseParser> {

	// title bar
	private TextView submitButton;
	/**
	 * Key returned by RequestDispatcher.register. onDestroy needs it to unregister, which stops
	 * this activity from receiving results.
	 */
	private String requestTag;

	private EditText oldPwdEdit;
	private ImageButton oldPwdClear;
	private ImageView oldPwdEye;
	private EditText newPwdEdit;
	private ImageButton newPwdClear;
	private ImageView newPwdEye;
	private EditText confirmPwdEdit;
	private ImageButton confirmPwdClear;
	private ImageView confirmPwdEye;
	private LinearLayout resetByPhoneLayout;
	private ImageView newStrengthImage;
	private TextView newStrengthText;
	private ImageView confirmStrengthImage;
	private TextView confirmStrengthText;

	/**
	 * Reveal-toggle flags. While a flag is true, the next tap on its eye shows the text and sets
	 * the flag to false; while it is false, the next tap masks the text again. All three start
	 * true.
	 */
	private boolean oldPwdVisible = true;
	private boolean newPwdVisible = true;
	private boolean confirmPwdVisible = true;

	/**
	 * Created lazily by createLoadingDialog and reused for every later submit.
	 */
	private LoadingProgressDialog loadingDialog;
	/**
	 * Bound to the thread that creates the activity and used only for the room exit after a
	 * successful reset; onDestroy clears its queue.
	 */
	private Handler handler = new Handler();

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_reset_pwd);
		// Registration happens before any request can be queued from this screen.
		requestTag = RequestDispatcher.getInstance().register(ResetPassword.this);
		// Must run before setListeners, because setListeners attaches the submit click listener to
		// the submitButton assigned here.
		this.initTitleBar();
		// Must run before setListeners, which dereferences every view field filled here.
		this.findViews();
		this.setListeners();
		// 0: no network
		if (CommonUtil.getNetworkType(this) == 0) {
			CommonUtil.showToast(this, R.string.kk_error_no_network);
		}

		//判断登录类型
		if (AppSettings.getInstance().isPhoneAccount()) {
		}
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.more_setting_reset_pwd);
		((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				RemarkReporter.insertNormalPage(ResetPassword.this, "161", "98");
			}
		});
		submitButton = (TextView) findViewById(R.id.right_bt_text);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setClickable(true);
		// Starts disabled; only the three text watchers below enable it.
		submitButton.setEnabled(false);
		ColorStateList cs = getResources().getColorStateList(R.color.kk_title_right_text_seletor);
		submitButton.setTextColor(cs);
		submitButton.setText(R.string.kk_submit);
	}

	private void setListeners() {
		// 原密码的眼睛和叉叉
		oldPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The eye shows on focus even when the field is empty, but the clear button shows
				// only when there is text to clear.
				if (hasFocus) {
					oldPwdEye.setVisibility(View.VISIBLE);
					if (oldPwdEdit.getText().length() > 0) {
						oldPwdClear.setVisibility(View.VISIBLE);
					} else {
						oldPwdClear.setVisibility(View.GONE);
					}
				} else {
					oldPwdClear.setVisibility(View.GONE);
					oldPwdEye.setVisibility(View.GONE);
				}
			}
		});
		
		oldPwdClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this button and disables
				// submit.
				oldPwdEdit.setText("");
			}
		});
		
		oldPwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (oldPwdEdit.getText().length() > 0) {
					oldPwdClear.setVisibility(View.VISIBLE);
				} else {
					oldPwdClear.setVisibility(View.GONE);
				}
				// The same gate appears in all three watchers, so a change in any field re-checks
				// it. More than 5 characters means at least 6; a length of 5 in any field keeps
				// submit disabled. The gate also covers the old-password field for phone accounts.
				if (oldPwdEdit.getText().length() > 5 && newPwdEdit.getText().length() > 5 && confirmPwdEdit.getText().length() > 5) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});
		
		oldPwdEye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (oldPwdVisible) {
					oldPwdVisible = false;
					oldPwdEye.setBackgroundResource(R.drawable.kk_pwd_show);
					// Reveals the text by switching to the visible-password input type.
					oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					oldPwdVisible = true;
					oldPwdEye.setBackgroundResource(R.drawable.kk_pwd_hide);
					oldPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
				
				// Changing the input type can move the cursor, so it is put back at the end of the
				// text.
				if (oldPwdEdit.getText() != null) {
					oldPwdEdit.setSelection(oldPwdEdit.getText().length());
				}
			}
		});
		
		// 新密码的眼睛和叉叉
		newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					newPwdEye.setVisibility(View.VISIBLE);
					if (newPwdEdit.getText().length() > 0) {
						newPwdClear.setVisibility(View.VISIBLE);
						// The strength views come back on refocus only when the field has text;
						// when it is empty they stay hidden from the last blur.
						newStrengthImage.setVisibility(View.VISIBLE);
						newStrengthText.setVisibility(View.VISIBLE);
					} else {
						newPwdClear.setVisibility(View.GONE);
					}
				} else {
					// Losing focus hides the clear button, the eye and the strength indicator
					// together.
					newPwdClear.setVisibility(View.GONE);
					newPwdEye.setVisibility(View.GONE);
					newStrengthImage.setVisibility(View.GONE);
					newStrengthText.setVisibility(View.GONE);
				}
			}
		});

		newPwdClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPwdEdit.setText("");
			}
		});

		newPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (newPwdEdit.getText().length() > 0) {
					newPwdClear.setVisibility(View.VISIBLE);
				} else {
					newPwdClear.setVisibility(View.GONE);
				}

				if (oldPwdEdit.getText().length() > 5 && newPwdEdit.getText().length() > 5 && confirmPwdEdit.getText().length() > 5) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}

				// Strength is recomputed on every edit. Empty text maps to -1, which hides the
				// indicator instead of rating an empty password.
				String password = s.toString();
				if (!TextUtils.isEmpty(password)) {
					byte strength = PasswordStrength.getStrength(password);
					showNewStrength(strength);
				} else {
					showNewStrength((byte) -1);
				}

			}
		});
		newPwdEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newPwdVisible) {
					newPwdVisible = false;
					newPwdEye.setBackgroundResource(R.drawable.kk_pwd_show);
					newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newPwdVisible = true;
					newPwdEye.setBackgroundResource(R.drawable.kk_pwd_hide);
					newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
				if (newPwdEdit.getText() != null) {
					newPwdEdit.setSelection(newPwdEdit.getText().length());
				}
			}
		});

		// 确认密码的眼睛和叉叉
		confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					confirmPwdEye.setVisibility(View.VISIBLE);
					if (confirmPwdEdit.getText().length() > 0) {
						confirmPwdClear.setVisibility(View.VISIBLE);
						confirmStrengthImage.setVisibility(View.VISIBLE);
						confirmStrengthText.setVisibility(View.VISIBLE);
					} else {
						confirmPwdClear.setVisibility(View.GONE);
					}
				} else {
					confirmPwdClear.setVisibility(View.GONE);
					confirmPwdEye.setVisibility(View.GONE);
					confirmStrengthImage.setVisibility(View.GONE);
					confirmStrengthText.setVisibility(View.GONE);
				}
			}
		});

		confirmPwdClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmPwdEdit.setText("");
			}
		});

		confirmPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the new-password watcher but rates the confirmation text with its own
				// indicator. The two fields are not compared here; matching is checked only in
				// submitPassword.
				if (confirmPwdEdit.getText().length() > 0) {
					confirmPwdClear.setVisibility(View.VISIBLE);
				} else {
					confirmPwdClear.setVisibility(View.GONE);
				}
				if (oldPwdEdit.getText().length() > 5 && newPwdEdit.getText().length() > 5 && confirmPwdEdit.getText().length() > 5) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
				String password = s.toString();
				if (!TextUtils.isEmpty(password)) {
					byte strength = PasswordStrength.getStrength(password);
					showConfirmStrength(strength);
				} else {
					showConfirmStrength((byte) -1);
				}

			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPassword();
			}
		});

		confirmPwdEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (confirmPwdVisible) {
					confirmPwdVisible = false;
					confirmPwdEye.setBackgroundResource(R.drawable.kk_pwd_show);
					confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					confirmPwdVisible = true;
					confirmPwdEye.setBackgroundResource(R.drawable.kk_pwd_hide);
					confirmPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}

				if (confirmPwdEdit.getText() != null) {
					confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
				}
			}
		});

		// Reset by SMS is offered only when AppSettings holds a phone number; otherwise the row
		// opens customer service. The check reads AppSettings.getPhoneNum, but the number sent to
		// VerifyCodeActivity comes from the user profile.
		resetByPhoneLayout.setOnClickListener(v -> {
			Logger.info(TAG, AppSettings.getInstance().getPhoneNum() + "getPhoneNum");
			if (!TextUtils.isEmpty(AppSettings.getInstance().getPhoneNum())) {//手机号修改密码
				Intent intent = new Intent(ResetPassword.this, VerifyCodeActivity.class);
				intent.putExtra("phoneSmsType", 40000010);
				intent.putExtra("FromWhere",ResetPassword.class.getSimpleName());
				intent.putExtra("phone", AppSettings.getInstance().getUserProfile().getPhoneNum());
				// Started for a result with request code 1. The extras are the SMS type 40000010,
				// this class's simple name as FromWhere, and the profile phone number.
				startActivityForResult(intent, 1);
				RemarkReporter.insertNormalPage(ResetPassword.this, "79", "7901");
			} else {
				startActivity(new Intent(ResetPassword.this, CustomerServiceActivity.class));
			}
		});

	}

	/**
	 * Maps PasswordStrength levels 0, 1 and 2 to the weak, fair and strong image, label and
	 * colour, and maps -1 to hiding both views. Any other value leaves the views unchanged.
	 */
	public void showNewStrength(byte strength) {
		switch (strength) {
		case 0:
			newStrengthImage.setVisibility(View.VISIBLE);
			newStrengthText.setVisibility(View.VISIBLE);
			// Glide loads the drawable as a bitmap into the image view.
			Glide.with(this).load(R.drawable.kk_pwd_strength_weak).asBitmap().into(newStrengthImage);
			newStrengthText.setText(R.string.kk_weak);
			newStrengthText.setTextColor(getResources().getColor(R.color.kk_fe3824));
			break;
		case 1:
			newStrengthImage.setVisibility(View.VISIBLE);
			newStrengthText.setVisibility(View.VISIBLE);
			Glide.with(this).load(R.drawable.kk_pwd_strength_fair).asBitmap().into(newStrengthImage);
			newStrengthText.setText(R.string.kk_fair);
			newStrengthText.setTextColor(getResources().getColor(R.color.kk_ffb300));
			break;
		case 2:
			newStrengthImage.setVisibility(View.VISIBLE);
			newStrengthText.setVisibility(View.VISIBLE);
			Glide.with(this).load(R.drawable.kk_pwd_strength_strength).asBitmap().into(newStrengthImage);
			newStrengthText.setText(R.string.kk_strength);
			newStrengthText.setTextColor(getResources().getColor(R.color.kk_2CB62E));
			break;
		case -1:
			newStrengthImage.setVisibility(View.GONE);
			newStrengthText.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Same mapping as showNewStrength, applied to the confirm-field indicator.
	 */
	public void showConfirmStrength(byte strength) {
		switch (strength) {
		case 0:
			confirmStrengthImage.setVisibility(View.VISIBLE);
			confirmStrengthText.setVisibility(View.VISIBLE);
			Glide.with(this).load(R.drawable.kk_pwd_strength_weak).asBitmap().into(confirmStrengthImage);
			confirmStrengthText.setText(R.string.kk_weak);
			confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_fe3824));
			break;
		case 1:
			confirmStrengthImage.setVisibility(View.VISIBLE);
			confirmStrengthText.setVisibility(View.VISIBLE);
			Glide.with(this).load(R.drawable.kk_pwd_strength_fair).asBitmap().into(confirmStrengthImage);
			confirmStrengthText.setText(R.string.kk_fair);
			confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_ffb300));
			break;
		case 2:
			confirmStrengthImage.setVisibility(View.VISIBLE);
			confirmStrengthText.setVisibility(View.VISIBLE);
			Glide.with(this).load(R.drawable.kk_pwd_strength_strength).asBitmap().into(confirmStrengthImage);
			confirmStrengthText.setText(R.string.kk_strength);
			confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_2CB62E));
			break;
		case -1:
			confirmStrengthImage.setVisibility(View.GONE);
			confirmStrengthText.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Each cast must match the element type in the layout; a mismatch throws ClassCastException
	 * while the activity is being created.
	 */
	private void findViews() {
		oldPwdEdit = (EditText) findViewById(R.id.kk_reset_pwd_old_et);
		oldPwdClear = (ImageButton) findViewById(R.id.kk_reset_pwd_old_delete);
		oldPwdEye = (ImageView) findViewById(R.id.kk_reset_pwd_old_eye);
		newPwdEdit = (EditText) findViewById(R.id.kk_reset_pwd_new_et);
		newPwdClear = (ImageButton) findViewById(R.id.kk_reset_pwd_new_delete);
		newPwdEye = (ImageView) findViewById(R.id.kk_reset_pwd_new_eye);
		confirmPwdEdit = (EditText) findViewById(R.id.kk_reset_pwd_again_et);
		confirmPwdClear = (ImageButton) findViewById(R.id.kk_reset_pwd_again_delete);
		confirmPwdEye = (ImageView) findViewById(R.id.kk_reset_pwd_again_eye);
		resetByPhoneLayout = (LinearLayout) findViewById(R.id.kk_reset_pwd_res_ll);
		newStrengthImage = (ImageView) findViewById(R.id.kk_reset_pwd_new_strength_image);
		newStrengthText = (TextView) findViewById(R.id.kk_reset_pwd_new_strength_text);
		confirmStrengthImage = (ImageView) findViewById(R.id.kk_reset_pwd_check_strength_image);
		confirmStrengthText = (TextView) findViewById(R.id.kk_reset_pwd_check_strength_text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RemarkReporter.insertNormalPage(this, "161", "99");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		RemarkReporter.insertNormalPage(this, "161", "97");
	}

	/**
	 * Checks run in order and stop at the first failure: hide the keyboard, require a network,
	 * require a token, then apply the rules for the account type. Phone accounts only need new and
	 * confirm to match and to pass checkPasswordValid; the old field is not read. Other accounts
	 * need an old password of at least 6 characters and a new one of at least 6 that differs from
	 * the old, passes checkPasswordValid and equals the confirm field. For example, old "abc123"
	 * with new "abc123" stops at the same-password toast and no request is sent.
	 */
	private void submitPassword() {
		if (confirmPwdEdit != null) {
			CommonUtil.hideSoftInput(this, confirmPwdEdit);
		}
		if (CommonUtil.getNetworkType(ResetPassword.this) == 0) {
			CommonUtil.showToast(ResetPassword.this, R.string.kk_error_no_network);
			return;
		}

		String oldPwd;
		String newPwd;

		// An empty token is treated as not logged in, so nothing is validated or sent.
		if (TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
			CommonUtil.showToast(ResetPassword.this, R.string.kk_login_not_yet);
			return;
		} else {
			//手机号用户
			if (AppSettings.getInstance().isPhoneAccount()) {
				newPwd = newPwdEdit.getText().toString();
				if (!newPwd.equals(confirmPwdEdit.getText().toString())) {
					confirmPwdEdit.requestFocus();
					CommonUtil.showToast(ResetPassword.this, R.string.input_set_pwd_check);
					return;
				}
				if (CommonUtil.checkPasswordValid(newPwd, this)) {
					showLoading(getString(R.string.verify_code_submit));
					// The new password is queued as typed. The loading dialog stays up until
					// onResult dismisses it.
					TaskQueue.getInstance().add(new CheckPasswordReq(this, newPwd));
				}
				// Phone accounts stop here whatever the outcome, so the old-password checks below
				// never apply to them.
				return;
			}

			//普通用户
			oldPwd = oldPwdEdit.getText().toString();
			if (oldPwd == null || oldPwd.length() < 6) {
				oldPwdEdit.requestFocus();
				// The minimum of 6 is passed into the tip string so the message matches this
				// check.
				CommonUtil.showSingleButtonDialog(ResetPassword.this, getString(R.string.pwd_length_tip, 6));
				return;
			}

			newPwd = newPwdEdit.getText().toString();
			if (newPwd == null || newPwd.length() < 6) {
				newPwdEdit.requestFocus();
				CommonUtil.showSingleButtonDialog(ResetPassword.this, getString(R.string.pwd_length_tip, 6));
				return;
			}
			if (newPwd.equals(oldPwd)) {
				newPwdEdit.requestFocus();
				CommonUtil.showToast(ResetPassword.this, R.string.new_old_password_same);
			} else {
				if (CommonUtil.checkPasswordValid(newPwd, ResetPassword.this)) {
					// 确认新密码
					String newPwdConfirm = confirmPwdEdit.getText().toString();
					if (newPwd.equals(newPwdConfirm)) {
						// Only the old password is encoded, keyed by the user id as a string; the
						// new password goes to PasswordKeyReq as typed.
						oldPwd = CommonUtil.encodeUserPassword(String.valueOf(AppSettings.getInstance().getUserId()), oldPwd);
						showLoading(getString(R.string.verify_code_submit));
						TaskQueue.getInstance().add(new PasswordKeyReq(this, oldPwd, newPwd));
					} else {
						confirmPwdEdit.requestFocus();
						CommonUtil.showToast(ResetPassword.this, R.string.input_set_pwd_check);
					}
				}
			}
		}

	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Drops any pending room-exit post, then unregisters from RequestDispatcher using the tag
		// saved in onCreate.
		handler.removeCallbacksAndMessages(null);
		RequestDispatcher.getInstance().unregister(requestTag);
		requestTag = null;
	}

	@Override
	public void onResult(final ResponseParser result) throws Exception {
		// Dispatches on the response state code and ignores every other code. For both handled
		// codes the dialog is dismissed first; on failure nothing more happens here.
		switch (result.getState()) {
			case 40000008:
				dismissLoading();
				if (result.isSuccess()) {
					CommonUtil.showToast(ResetPassword.this, R.string.kk_reset_pwd_success_tip);
					long userId = AppSettings.getInstance().getUserId();
					// Updates the stored account entry for this user with a null password and the
					// values 0 and 3 before the screen closes.
					AccountManager.getInstance().updatePassword(userId, null, 0, 3);

					// RESULT_OK is set before finish so the launching screen receives it.
					setResult(Activity.RESULT_OK);

					// The room exit is posted to the handler rather than called directly, so it
					// runs after this callback returns.
					handler.post(() -> RoomUtils.exitRoom());
					finish();
				}
				break;
			case 40000012:
				dismissLoading();
				if (result.isSuccess()) {
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The message takes effect only when the dialog is first created; later calls reuse the
	 * existing dialog with its first text.
	 */
	public void showLoading(String msg) {
		createLoadingDialog(msg);
		loadingDialog.show();
	}

	public void dismissLoading() {
		// The null check lets this run before any dialog exists, and the isShowing check skips
		// dismissing a dialog that is not shown.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void createLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingProgressDialog(this);
			loadingDialog.setMessage(msg);
			// Neither a touch outside nor the back key cancels it, so only dismissLoading closes
			// it.
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}
	}
}
