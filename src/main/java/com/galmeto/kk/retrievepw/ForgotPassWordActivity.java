/*
 * Collects a phone number, keeps it formatted as three, four and four digits, and asks the server
 * through a KeywordRequest to check it and send a code. A good reply opens VerifyCodeActivity for
 * a result, and each known error code gets its own dialog or toast. The intent's "from" extra
 * picks the title, tips and help text, and also changes the back behaviour and the extra page
 * remarks. A dispatcher token registered in onCreate is unregistered in onDestroy, and a RESULT_OK
 * from the verify screen is passed back to this screen's caller.
 */
package com.galmeto.kk.retrievepw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.StartKKLogin;
import com.galmeto.kk.account.StartPhoneLogin;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.more.BindActivity;
import com.galmeto.kk.main.more.CustomerServiceActivity;
import com.galmeto.kk.main.more.PhoneNumActivity;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.KeywordRequest;

public class ForgotPassWordActivity extends BaseActivity implements ResultCallback<ResponseParser> {

    private EditText phoneEdit;
    private Button nextButton;
    private ImageButton clearButton;
    private String phoneNum;
    String requestToken;
    private TextView tipView;
    private TextView helpView;
    private View songServiceView;
    /**
     * SMS type from the launching intent; it selects the identify type sent to the server and the
     * wording of the count-limit dialog.
     */
    private int smsType;
    private TextView contactServiceView;

    private boolean isPhoneBind;
    private String fromWhere;
    /**
     * Request code for VerifyCodeActivity, matched again in onActivityResult.
     */
    private final int requestCode = 5;

    
    private LoadingProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_user_forgetpw);
        // With no extra the type is 0, which getIdentifyType maps to identify type 0.
        smsType = getIntent().getIntExtra("phoneSmsType", 0);
        isPhoneBind = getIntent().getBooleanExtra("isPhoneBind", isPhoneBind);
        // The token is kept so onDestroy can unregister this activity from the dispatcher.
        requestToken = RequestDispatcher.getInstance().register(this);
        fromWhere = getIntent().getStringExtra("from");
        // Views must be bound before setupTitle, which writes to tipView, helpView,
        // contactServiceView and phoneEdit.
        bindViews();
        setupTitle();
    }
    
    private void setupTitle() {
        // Each branch compares the "from" extra with a caller's simple class name; no match, or no
        // extra at all, falls to the generic identify title.
        String title = "";
        if (TextUtils.equals(getIntent().getStringExtra("from"), BindActivity.class.getSimpleName() + "IDENTIFY_PHONE")) {
            tipView.setVisibility(View.VISIBLE);
            title = getString(R.string.kk_phone_identify);
        } else if (TextUtils.equals(getIntent().getStringExtra("from"), StartKKLogin.class.getSimpleName())) {
            title = getString(R.string.forget);
            tipView.setVisibility(View.GONE);
            helpView.setText(R.string.kk_forgot_pwd_login_to_tip);

            // Only the StartKKLogin caller gets the right-hand text turned into a link to customer
            // service.
            contactServiceView.setVisibility(View.VISIBLE);
            contactServiceView.setText(R.string.kk_contact_service);
            contactServiceView.setOnClickListener(v -> {
                startActivity(new Intent(ForgotPassWordActivity.this, CustomerServiceActivity.class));
            });
        } else if (TextUtils.equals(getIntent().getStringExtra("from"), PhoneNumActivity.class.getSimpleName())) {
            title = getString(R.string.kk_change_ver_phone_title);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.kk_verify_phone_tip);
            phoneEdit.setHint(R.string.kk_forgot_phone_hint);
        } else {
            tipView.setVisibility(View.VISIBLE);
            title =getString(R.string.kk_phone_identify);
        }
        initTitleBar(title, v -> onBackPressed(), null);
    }

    @SuppressLint("WrongViewCast")
	private void bindViews() {
        helpView = (TextView) findViewById(R.id.forgetHelpView);
        songServiceView = findViewById(R.id.song_service);
        tipView = (TextView) findViewById(R.id.kk_user_forget_tip);
        contactServiceView = (TextView) findViewById(R.id.right_bt_text);
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(v -> {
            ((BaseActivityCallback) callback).loginPending.set(true);
            finish();
            RemarkReporter.insertNormalPage(ForgotPassWordActivity.this, "26", "98");
        });
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(v -> {
            verifyPhoneNumber();
        });

        phoneEdit = (EditText) findViewById(R.id.kk_user_forget_et);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // With the two inserted spaces a full number is 13 characters, so 13 is also the length
        // that enables the next button.
        phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) }); // 11位手机号码 + 2个空格
        clearButton = (ImageButton) findViewById(R.id.kk_user_forget_del);
        clearButton.setOnClickListener(v -> {
            phoneEdit.setText("");
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text with spaces kept only at index 3 and 8; for example typing
                // "13812345678" gives "138 1234 5678". The setText below fires this listener
                // again, but the rebuilt text then equals the input, so the loop stops.
                try {
                    if (!TextUtils.isEmpty(s)) {
                        StringBuilder numberBuf = new StringBuilder();
                        for (int i = 0; i < s.length(); i++) {
                            // A space at any index other than 3 or 8 is dropped; spaces at those
                            // two indexes are kept.
                            if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                                continue;
                            } else {
                                numberBuf.append(s.charAt(i));
                                // When the buffer reaches 4 or 9 characters and the newest one is
                                // not a space, a space goes in before it, which moves that digit
                                // to index 4 or 9.
                                if ((numberBuf.length() == 4 || numberBuf.length() == 9)
                                        && numberBuf.charAt(numberBuf.length() - 1) != ' ') {
                                    numberBuf.insert(numberBuf.length() - 1, ' ');
                                }
                            }
                        }
                        if (!numberBuf.toString().equals(s.toString())) {
                            // Puts the cursor back after the edit. For example, typing the fourth
                            // digit into "138" gives start 3 and buffer "138 1", whose index 3 is
                            // a space, so with before 0 the cursor moves to 5, just past the new
                            // digit. Deleting over a space moves it back one instead.
                            int index = start + 1;
                            if (numberBuf.charAt(start) == ' ') {
                                if (before == 0) {
                                    index++;
                                } else {
                                    index--;
                                }
                            } else {
                                if (before == 1) {
                                    index--;
                                }
                            }
                            if (numberBuf.length() > 0) {
                                phoneEdit.setText(numberBuf.toString());
                                phoneEdit.setSelection(index);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Digits only, with spaces removed, for the remark sent when the number is full.
                String nophone = s.toString().replaceAll(" +", "");
                updateNextButtonState();
                if (phoneEdit.getText().length() == 13) {
                    RemarkReporter.insertLoginPhoneRemark("26", "2602", nophone);
                }

                // The clear button is shown only while there is text to clear.
                if (phoneEdit.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        qqServiceView = findViewById(R.id.qq_service);
        qqServiceView.setOnClickListener(v -> {
            openQqChat();
        });

        wechatServiceView = findViewById(R.id.wechat_service);
        wechatServiceView.setOnClickListener(v -> {
            openWechatService();
        });

        phoneServiceView = findViewById(R.id.phone_service);
        phoneServiceView.setOnClickListener(v -> {
            callServicePhone();
        });

        // Gaining focus is recorded only when the screen was opened from PhoneNumActivity.
        phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (TextUtils.equals(getIntent().getStringExtra("from"), PhoneNumActivity.class.getSimpleName())) {
                    RemarkReporter.insertNormalPage(ForgotPassWordActivity.this, "92", "9201");
                }
            }
        });
    }

    private View qqServiceView;
    private View wechatServiceView;
    private View phoneServiceView;

    /**
     * Enabled only at exactly 13 characters, a complete formatted number; shorter input keeps the
     * button disabled.
     */
    private void updateNextButtonState() {
        if (phoneEdit.getText().length() == 13) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * 根据短信类型获取验证类型
     */
    private int getIdentifyType() {
        // Any sms type not listed falls through to 0.
        int type = 0;
        switch (smsType) {
        case 40000025:
            type = 20;
            break;
        case 40000010:
            type = 2;
            break;
        default:
            break;
        }
        return type;
    }

    /**
     * The confirm button empties the field and toggles the soft keyboard so a new number can be
     * typed; the cancel button only closes the dialog.
     */
    private void showConfirmDialog(Context context, int messageId, int cancleId, int comfirmId) {
        new CommonDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(comfirmId, dialog -> {
                    phoneEdit.setText("");
                    CommonUtil.toggleSoftInputWithAppContext(ForgotPassWordActivity.this);
                }).setNegativeButton(cancleId).create().show();
    }
    
    private void sendSmsCode() {

        // Spaces are removed before sending; an empty field sends nothing.
        phoneNum = phoneEdit.getText().toString().replaceAll(" +", "");
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        TaskQueue.getInstance().add(new KeywordRequest(ForgotPassWordActivity.this, res -> {
            // Code 0 opens the phone-login screen with the number and closes this one; 1220009
            // shows a limit dialog; any other code shows its mapped error text as a toast.
            if (res.getCode() == 0L) {
                // send sms code success
                Logger.info("ForgotPassWordActivity", "get sms code success");
                Intent intent = new Intent(ForgotPassWordActivity.this, StartPhoneLogin.class);
                intent.putExtra(UserLogin.loginFromKey, Loading.class.getSimpleName());
                intent.putExtra("phoneNum", phoneNum);
                startActivity(intent);
                finish();
            } else if (res.getCode() == 1220009L) {
                CommonUtil.showMessageDialogById(ForgotPassWordActivity.this, R.string.login_phone_count_limit);
            } else {
                CommonUtil.showToast(ForgotPassWordActivity.this, ErrorMessages.getErrorMessage(res.getCode()));
                Logger.info("ForgotPassWordActivity", "get sms code failed = " + res.getCode());
            }

        }, phoneNum, 8));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().unregister(requestToken);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The page name is set before super.onResume() so it is already in place when the base
        // class resumes.
        BaseActivityCallback.pageName = "26";
        super.onResume();
        RemarkReporter.insertNormalPage(ForgotPassWordActivity.this, "26", "99");
    }

    protected void verifyPhoneNumber() {
        // Hides the keyboard, records the click, then reads the digits again from the field before
        // sending.
        CommonUtil.hideSoftInput(ForgotPassWordActivity.this, phoneEdit);
        RemarkReporter.insertNormalPage(null, "26", "2603");
        if (TextUtils.equals(getIntent().getStringExtra("from"), PhoneNumActivity.class.getSimpleName())) {
            RemarkReporter.insertLoginPhoneRemark("92", "9202", phoneNum);
        }
        phoneNum = phoneEdit.getText().toString().replaceAll(" +", "");
        // The dialog stays up until the reply arrives; the callback dismisses it first on every
        // path.
        showLoading(getString(R.string.verify_code_submit));
        TaskQueue.getInstance().add(new KeywordRequest(ForgotPassWordActivity.this, res -> {
            dismissLoading();
            // On success, the caller's roomId, backclass, applyStatus and login-from extras are
            // passed on, so the verify screen gets the same context this screen was opened with.
            if (res.isSuccess()) {
                // send sms code success
                Intent intent = new Intent(ForgotPassWordActivity.this, VerifyCodeActivity.class);
                intent.putExtra("phone", phoneNum);
                intent.putExtra("phoneSmsType", smsType);
                intent.putExtra("roomId", getIntent().getLongExtra("roomId", -1));
                intent.putExtra("backclass", getIntent().getStringExtra("backclass"));
                intent.putExtra("applyStatus", getIntent().getIntExtra("applyStatus", 0));
                intent.putExtra("phoneNum", phoneNum);
                intent.putExtra("ForgotPassWordActivity", ForgotPassWordActivity.class.getSimpleName());
                intent.putExtra(UserLogin.loginFromKey, getIntent().getStringExtra(UserLogin.loginFromKey));
                intent.putExtra("FromWhere", fromWhere);
                startActivityForResult(intent, requestCode);
            } else if (res.getCode() == 1220009L) {
                // The count-limit text depends on the sms type: type 40000010 gets the
                // forgot-password wording, every other type the identify wording.
                CommonUtil.showSingleButtonDialog(
                        ForgotPassWordActivity.this,
                        smsType == 40000010 ? getString(R.string.forget_phone_count_limit)
                                : getString(R.string.identify_phone_count_limit));

            } else if (res.getCode() == 1220011) {
                // Code 1220011 offers the sendSmsCode path only for sms type 40000010; for other
                // types nothing is shown.
                if (smsType == 40000010) {//找密码
                    new CommonDialog.Builder(ForgotPassWordActivity.this).setMessage(R.string.kk_need_thunder_regist)
                            .setPositiveButton(R.string.kk_thunder_regist, dialog -> sendSmsCode())
                            .setNegativeButton(R.string.kk_next_time).create().show();
                }
            } else if (res.getCode() == 1440004) {

                // Codes 1440004 and 1220015 show the same confirm dialog, whose confirm button
                // clears the field for another number.
                showConfirmDialog(ForgotPassWordActivity.this, R.string.kk_forget_pwd_word_phone_same_none,
                        R.string.kk_forget_pwd_word_phone_same_know,
                        R.string.kk_forget_pwd_word_phone_same_change);

            } else if (res.getCode() == 1440005) {

                CommonUtil.showSingleButtonDialog(ForgotPassWordActivity.this, ErrorMessages.getErrorMessage(res.getCode()));

            } else if (res.getCode() == 1220015) {
                showConfirmDialog(ForgotPassWordActivity.this, R.string.kk_forget_pwd_word_phone_same_none,
                        R.string.kk_forget_pwd_word_phone_same_know,
                        R.string.kk_forget_pwd_word_phone_same_change);
            } else if (res.getCode() == 1280103) {// 该手机号非本人认证，请重试
                CommonUtil.showToast(ForgotPassWordActivity.this, R.string.kk_phone_inentify_error);
            }
        }, phoneNum, getIdentifyType()) {
            // Returns 0 plus the five codes that the callback handles one by one.
            @Override
            public long[] getSuccessCodes() {
                return new long[] { 0L, 1440004, 1220015, 1280103, 1440005, 1220011 };
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is passed on to this screen's caller; the screen closes only when the
        // result comes from its own verify request.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            if (requestCode == this.requestCode) {
                String backclass = getIntent().getStringExtra("backclass");
                if (!TextUtils.isEmpty(backclass) && TextUtils.equals(backclass, "ApplyLiveHelper")) {
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    public void callServicePhone() {
        // Opens the dialer with the service number from AppEnvironment.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + AppEnvironment.servicePhone)));
    }

    public void openQqChat() {
        // The chat link is opened only if the QQ package is found; otherwise a toast says QQ is
        // not installed.
        if (RoomUtils.installApk(this, "com.tencent.mobileqq")) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=100000000&version=1&src_type=web&web_src=http:://www.service.example")));
        } else {
            CommonUtil.showToast(this, R.string.kk_qq_not_install);
        }
    }

    public void openWechatService() {
    }
    
    public void showLoading(String message){
    	// The dialog is built once, so the message only takes effect on the first call; later
    	// calls show the first message again.
    	createLoadingDialog(message);
    	progressDialog.show();
    }

    public void dismissLoading(){
        // The null check covers a reply that arrives before any dialog was created.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public void createLoadingDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

	@Override
	public void onResult(ResponseParser result) {
		// The dispatcher result closes the screen only when its state is -65528; every other state
		// is ignored.
		int state = result.getState();
        if (state == -65528) {
        	 finish();	 
        }
	}

    @Override
    public void onBackPressed() {
        // Back is recorded as page remark 97: under group 92 when opened from PhoneNumActivity,
        // and always under group 26.
        if (TextUtils.equals(getIntent().getStringExtra("from"), PhoneNumActivity.class.getSimpleName())) {
            RemarkReporter.insertNormalPage(this, "92", "97");
        }
        RemarkReporter.insertNormalPage(this, "26", "97");

        // From PhoneNumActivity, back shows a confirm dialog instead of leaving. Quitting marks
        // the live-apply helper pending and returns RESULT_OK to the caller.
        if (TextUtils.equals(fromWhere, PhoneNumActivity.class.getSimpleName())) {
            //弹出提示
            new CommonDialog.Builder(this)
                    .setMessage(R.string.kk_verify_back_right)
                    .setPositiveButton(R.string.kk_quit, dialog -> {
                        LiveApplyHelper.getInstance().pending = true;
                        setResult(Activity.RESULT_OK);
                        finish();
                    })
                    .create().show();
            RemarkReporter.insertNormalPage(this, "93", "97");
        } else {
            // Every other caller gets the default back behaviour.
            super.onBackPressed();
        }
    }
}
