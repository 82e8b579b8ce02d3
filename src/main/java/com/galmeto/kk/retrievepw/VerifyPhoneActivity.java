/*
 * Checks a phone number with a code before opening ForgotPassWordActivity. The number comes in the
 * "phoneNum" extra. The get-code button queues a KeywordRequest, and on success a
 * ResendCountDownTimer keeps the button disabled for 60 seconds. Typing any code enables the next
 * button, which queues a StringPairRequest with the code and number and, on success, opens
 * ForgotPassWordActivity for a result. Each request shows the shared loading dialog first and
 * hides it in its callback, and any child screen returning RESULT_OK closes this one.
 */
package com.galmeto.kk.retrievepw;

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
import com.galmeto.kk.main.more.PhoneNumActivity;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.sns.req.KeywordRequest;
import com.galmeto.meshow.room.sns.req.StringPairRequest;
import com.galmeto.kkcommon.util.ResourceUtil;

public class VerifyPhoneActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Read once in onCreate; shown masked in the tip and sent with both requests.
     */
    private String phoneNum;

    private EditInputLayout codeInput;
    private Button getCodeButton;
    private Button nextButton;

    /**
     * Created on the first successful code request and reused after that. Because it is never
     * reset to null, it also makes onBackPressed ask for confirmation from then on.
     */
    private ResendCountDownTimer countDownTimer;
    private int countdownSeconds = 60;
    /**
     * Created lazily by showLoading. The user cannot cancel it, so it stays up until a request
     * callback calls hideLoading.
     */
    private LoadingProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_verify_phone);
        phoneNum = getIntent().getStringExtra("phoneNum");
        initViews();
    }

    private void initViews() {

        initTitleBar(getString(R.string.kk_verify_phone_title), v -> {
            onBackPressed();
        }, null);

        TextView phoneTip = (TextView) findViewById(R.id.kk_verify_phone_tip);
        phoneTip.setText(getString(R.string.kk_verify_phone_tips, CommonUtil.maskIdNumber(phoneNum)));
        codeInput = (EditInputLayout) findViewById(R.id.kk_verify_phone_code_in);
        // Input is capped at six characters and set to a numeric input type below.
        codeInput.setMaxLength(6);
        codeInput.setHint(getString(R.string.kk_verify_phone_hint));
        getCodeButton = (Button) findViewById(R.id.kk_verify_phone_code_button);
        getCodeButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.kk_verify_phone_nextButton);
        nextButton.setOnClickListener(this);
        codeInput.getEditext().addTextChangedListener(this);
        codeInput.getEditext().setInputType(InputType.TYPE_CLASS_NUMBER);

        findViewById(R.id.kk_verify_phone_no_found).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult ignores the request code, so a RESULT_OK from this screen also
                // closes the activity.
                startActivityForResult(new Intent(VerifyPhoneActivity.this, ChangePhoneTypeActivity.class), 25);
            }
        });

        findViewById(R.id.kk_account_appeal).setOnClickListener(v -> startActivity(new Intent(VerifyPhoneActivity.this, AppealIdActivity.class)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        // Next is enabled for any non-empty text, so codes shorter than six digits can be
        // submitted.
        if (TextUtils.isEmpty(text)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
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
                submitVerifyCode();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the typed code and the phone number. On success it starts ForgotPassWordActivity with
     * request code 1, passing PhoneNumActivity's simple name as "from" and 40000025 as
     * "phoneSmsType". On any other result only the loading dialog is hidden.
     */
    private void submitVerifyCode() {
        showLoading(getString(R.string.verify_code_submit));
        TaskQueue.getInstance().add(
                new StringPairRequest(this, new ResultCallback<SimpleParser>() {
                    @Override
                    public void onResult(SimpleParser result) throws Exception {
                        hideLoading();
                        if (result.isSuccess()) {
                            Intent intent = new Intent(VerifyPhoneActivity.this, ForgotPassWordActivity.class);
                            intent.putExtra("from", PhoneNumActivity.class.getSimpleName());
                            intent.putExtra("phoneSmsType", 40000025);
                            startActivityForResult(intent, 1);
                        }
                    }
                }, codeInput.getText(), phoneNum)
        );
    }

    /**
     * Requests a code for phoneNum; the request also takes 30. getSuccessCodes lists 0 and
     * 1440004. In onResult an isSuccess result starts the timer and shows a toast; otherwise code
     * 1440004 shows a message dialog.
     */
    private void requestVerifyCode() {
        showLoading(getString(R.string.kk_loading));
        TaskQueue.getInstance().add(new KeywordRequest(this, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser result) throws Exception {
                hideLoading();
                if (result.isSuccess()) {
                    if (countDownTimer == null) {
                        countDownTimer = new ResendCountDownTimer(60000, 1000);
                    }
                    countDownTimer.start();
                    CommonUtil.showToast(VerifyPhoneActivity.this, R.string.get_verify_code);
                } else if (result.getCode() == 1440004) {
                    CommonUtil.showMessageDialogById(VerifyPhoneActivity.this, R.string.kk_forget_pwd_word_phone_same_none);
                }
            }

        }, phoneNum, 30) {
            @Override
            public long[] getSuccessCodes() {
                return new long[]{0L, 1440004L};
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "requestCode = " + requestCode + "resultCode = " + resultCode);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    public void showLoading(String str) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(str);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        // After the first successful code request, back shows a dialog and only its quit button
        // finishes. Otherwise, or while finishing, the default back handling runs.
        if (!isFinishing() && countDownTimer != null ) {
            new CommonDialog.Builder(this)
                    .setMessage(R.string.kk_verify_back_right)
                    .setPositiveButton(R.string.kk_quit, dialog -> finish())
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    private class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.debug(TAG, "倒计时 == " + millisUntilFinished / 1000);
            // Displays rounded seconds minus one. A tick at about 60000 ms shows 59, and one at
            // 1500 ms rounds to 2 and shows 1.
            int time = (int) (Math.round((double) millisUntilFinished / 1000) - 1);
            if (getCodeButton != null) {
                getCodeButton.setText(String.valueOf(time) + ResourceUtil.getFormattedString(R.string.verify_code_common));
                // Disabling on every tick keeps another code request from being sent during the
                // countdown.
                getCodeButton.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            Logger.debug(TAG, "倒计时 == Finish");

            if (getCodeButton != null) {
                // Restores the retry label and re-enables the button once the 60 seconds are over.
                getCodeButton.setText(ResourceUtil.getFormattedString(R.string.again_verify_code));
                getCodeButton.setEnabled(true);
            }
        }

    }
}
