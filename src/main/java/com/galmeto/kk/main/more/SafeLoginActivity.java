/*
 * Runs a verification-code step for a login that arrives as an AbnormalLoginParam in the intent
 * extra "param". It shows the masked phone number, asks for an SMS code as soon as the views are
 * built, and sends the typed code back through LoginManager inside that same parameter object. A
 * java.util.Timer ticks once a second on a background thread and posts messages to the handler,
 * which rewrites and re-enables the resend button on the main thread. The activity registers with
 * RequestDispatcher in onCreate and receives the login outcome in onResult under state 40000022.
 * onDestroy unregisters it and cancels the timer.
 */
package com.galmeto.kk.main.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.AccountManager;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.KeywordRequest;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.meshow.AppSettings;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 安全中心
 */
public class SafeLoginActivity extends BaseActivity implements com.galmeto.kkcommon.sns.httpnew.ResultCallback<ResponseParser> {
    /**
     * Read from the intent in onCreate. submitCode fills its verifyCode, and onResult reads
     * account and loginType from it after a successful login.
     */
    AbnormalLoginParam loginParam;
    private String phone;
    private long areaCode;
    private ProgressDialog progressDialog;
    /**
     * Key returned by RequestDispatcher.register. It is set to null after unregistering so that a
     * later onDestroy pass does nothing.
     */
    private String requestId;
    TextView phoneInfo;
    private Button nextButton;
    private EditText codeInput;
    private View deleteButton;
    private Button getCodeButton;

    /**
     * Seconds left before the resend button comes back. The timer task decrements it on its own
     * thread, and startCountdown resets it.
     */
    private int countdown;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Length of one countdown in ticks; each tick is 1000 ms, so 60 gives one minute.
     */
    private int countdownTotal = 60;

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views. what 1 carries the remaining seconds as a String in obj; what 2 carries no obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String countdownTemp ;
            countdownTemp = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    getCodeButton.setText(countdownTemp + getString(R.string.verify_code_common));
                    getCodeButton.setEnabled(false);
                    break;
                case 2:
                    getCodeButton.setText(R.string.again_verify_code);
                    getCodeButton.setEnabled(true);
                    // Stops further ticks. Without this, the next tick would take countdown from 0
                    // to -1 and post what 1 with "-1", disabling the button again.
                    countdownTimer.cancel();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers first so that login results routed by RequestDispatcher reach onResult; the
        // returned id is needed to unregister.
        requestId = RequestDispatcher.getInstance().register(this);
        setContentView(R.layout.kk_activity_safe_login);
        // The intent must carry "param", because the next line dereferences the result.
        loginParam = (AbnormalLoginParam) getIntent().getSerializableExtra("param");
        phone = loginParam.phoneNum;
        areaCode = loginParam.userId;
        initViews();
        // initViews has already queued an SMS request whose success also calls startCountdown.
        // startCountdown cancels any running timer, so only one countdown is active at a time.
        startCountdown(countdownTotal);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog before the window goes away, so it does not outlive the activity.
        dismissProgress();
        if (requestId != null) {
            RequestDispatcher.getInstance().unregister(requestId);
            requestId = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void initViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            CommonUtil.autoLogin();
            RemarkReporter.insertNormalPage(this, "95", "9504");
            finish();
        });
        phoneInfo = findViewById(R.id.phone_info);
        // Masks only an 11-character number, because showMaskedPhone reads indices 0–3 and 7–11.
        // Otherwise phoneInfo keeps its layout text.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            showMaskedPhone();
        }
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(v -> {
            RemarkReporter.insertNormalPage(this, "95", "9503");
            submitCode();
        });

        View verifyCodeIn = findViewById(R.id.verify_code_in);

        codeInput = (EditText) findViewById(R.id.edt_input);
        // Gives focus to the code field and toggles the soft keyboard so the user can type at
        // once.
        codeInput.requestFocus();
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setHint(R.string.account_phone_hint);
        codeInput.setBackground(null);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        deleteButton = verifyCodeIn.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(v -> codeInput.setText(""));
        codeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                RemarkReporter.insertNormalPage(this, "95", "9501");
            }
        });
        // Keeps the field to at most six characters and enables nextButton only at exactly six;
        // non-digits are cut out by deleting the character just before the cursor.
        codeInput.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 改变后的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = codeInput.getSelectionStart();
                selectionEnd = codeInput.getSelectionEnd();
                // More than six characters: the character before the cursor is removed and the
                // text is set again. setText re-enters this watcher with the shorter text.
                if (temp.length() > 6) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    codeInput.setText(s);
                    codeInput.setSelection(tempSelection);
                } else if (temp.length() == 6) {
                    nextButton.setEnabled(true);

                    // With six characters, a non-digit is removed the same way. nextButton was
                    // already enabled just above.
                    if (!isDigits(s.toString()) && s.length() > 0) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        codeInput.setText(s);
                        codeInput.setSelection(tempSelection);
                    }
                } else {
                    nextButton.setEnabled(false);

                    if (!isDigits(s.toString()) && s.length() > 0) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        codeInput.setText(s);
                        codeInput.setSelection(tempSelection);
                    }

                }
            }

            public boolean isDigits(String str) {
                // The pattern also matches an empty string, so callers add their own length > 0
                // check.
                String digits = "[0-9]*";
                return Pattern.compile(digits).matcher(str).matches();
            }
        });

        getCodeButton = findViewById(R.id.get_code_button);
        getCodeButton.setOnClickListener(v -> {
            RemarkReporter.insertNormalPage(this, "95", "9502");
            requestSmsCode();
        });
        // Asks for a code as soon as the screen opens, without waiting for a tap.
        requestSmsCode();
    }

    private void showMaskedPhone() {
        // Keeps the first three and last four characters; for example, "12345678901" becomes
        // "123****8901".
        String maskedPhone = phone.substring(0, 3) + "****";
        maskedPhone = maskedPhone + phone.substring(7, 11);
        phoneInfo.setText(getString(R.string.kk_safelogin_phoneinfo, maskedPhone));
    }

    /**
     * Sends whatever the field holds; the button is enabled only at six characters. The progress
     * dialog stays up until onResult dismisses it.
     */
    protected void submitCode() {
        String verifyCode = codeInput.getText().toString();
        CommonUtil.hideSoftInput(this, codeInput);
        showProgress(getString(R.string.verify_code_submit));
        loginParam.verifyCode = verifyCode;
        LoginManager.getInstance().loginByThirdParty(loginParam);
    }

    protected void requestSmsCode() {
        // Queues a KeywordRequest for phone and areaCode with argument 29. On code 0 the countdown
        // restarts. Code 1220009 shows the request-limit toast, and any other code shows the
        // message from ErrorMessages.
        TaskQueue.getInstance().add(new KeywordRequest(this, result -> {
            if (result.getCode() == 0L) {
                startCountdown(countdownTotal);
                Logger.info(TAG, "get sms code success");
            } else if (result.getCode() == 1220009L) {
                CommonUtil.showToast(this, R.string.login_phone_count_limit);
            } else {
                CommonUtil.showToast((Context) this, ErrorMessages.getErrorMessage(result.getCode()));
                Logger.info(TAG, "get sms code failed = " + result.getCode());
            }
        }, phone, areaCode, 29));
    }

    public void showProgress(String strMeg) {
        prepareProgressDialog(strMeg);
        progressDialog.show();
    }

    /**
     * 取消进度条
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Builds the dialog once and reuses it. The message is set only at creation, so a later call
     * with different text keeps the first message.
     */
    public void prepareProgressDialog(String strMeg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(strMeg);
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onResult(ResponseParser result) throws Exception {
        switch (result.getState()) {
            case 40000022:
                dismissProgress();
                long code = 0;
                code = result.getCode();
                if (code == 0L) {
                    setResult(RESULT_OK);
                    AccountManager.getInstance().saveAccount(loginParam.account, AppSettings.getInstance().getToken(), loginParam.loginType, 2);
                    finish();
                } else {
                    CommonUtil.showToast((Context) this, ErrorMessages.getErrorMessage(code));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Cancels the previous task before making a new one, so a restarted countdown never leaves an
     * old task running.
     */
    private TimerTask createCountdownTask() {
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer thread, so it only posts messages and leaves the views to the
                // handler.
                countdown--;
                if (countdown == 0) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = countdown + "";
                    handler.sendMessage(message);
                }
            }
        };
        return countdownTask;
    }

    private void startCountdown(int total) {
        countdown = total;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Creates a daemon timer, so it does not keep the process alive. The zero delay makes the
        // first tick run at once: for example, 60 becomes 59 and shows immediately.
        countdownTimer = new Timer(true);
        countdownTimer.schedule(createCountdownTask(), 0, 1000);

    }

}
