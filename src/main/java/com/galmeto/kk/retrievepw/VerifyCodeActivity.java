/*
 * Screen where the user types a six-digit SMS code for a phone number, either to verify the phone
 * or to recover a password. onCreate reads the intent extras, registers this activity with
 * RequestDispatcher, binds the views, and then picks the title and tip from the "FromWhere" extra,
 * starting the resend countdown on every path except ResetPassword. The countdown runs a Timer
 * task on a background thread that decrements the shared countdown field and posts messages to
 * handler, which updates the get-code button on the main thread. smsType decides which request is
 * sent: 40000025 verifies the phone through LoginRequest, and 40000010 checks a recovery code
 * through CheckCodeRequest and then opens ResetPassWordActivity. onDestroy unregisters from the
 * dispatcher, cancels the timer and clears handler, so no tick can reach the views after that.
 */
package com.galmeto.kk.retrievepw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.StartKKLogin;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.account.appeal.AppealIdActivity;
import com.galmeto.kk.http.LoginRequest;
import com.galmeto.kk.main.more.BindActivity;
import com.galmeto.kk.main.more.PhoneNumActivity;
import com.galmeto.kk.main.more.ResetPassword;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.CheckCodeRequest;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.KeywordRequest;

import java.util.Timer;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class VerifyCodeActivity extends BaseActivity implements ResultCallback<ResponseParser> {

    /**
     * The number codes are sent to and checked against; tips show it masked, except on the
     * PhoneNumActivity path, which shows it in full.
     */
    private String phone;
    private String phoneNumExtra;
    /**
     * Only forwarded to ResetPassWordActivity as "from_verify"; the other branches re-read the
     * extra from the intent each time.
     */
    private String fromWhere;
    /**
     * Selects the request in resendCode and submitCode: 40000025 for phone verification and
     * 40000010 for forgotten password, as the inline comments below state; any other value sends
     * nothing.
     */
    private int smsType;
    private View appealView;
    private Button submitButton;
    private TextView titleText;
    private EditText codeInput;
    private ImageButton deleteButton;
    private TextView tipText;
    private ImageView leftButton;
    private Button getCodeButton;
    /**
     * Id returned by RequestDispatcher.register, kept so onDestroy can unregister the same
     * listener.
     */
    private String requestId;
    private LoadingProgressDialog loadingDialog;
    /**
     * Starting value for every countdown, used both on open and after each successful resend.
     */
    private int codeTimeoutSeconds = 60;
    private Timer timer;
    private TimerTask countdownTask;
    /**
     * Written on the main thread by startCountdown and decremented on the Timer thread by
     * TimerTask.run.
     */
    private int countdown;
    /**
     * Set only on the ResetPassword path after a resend succeeds; onBackPressed uses it to decide
     * whether to ask before leaving.
     */
    private boolean codeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_user_verifycode);

        smsType = getIntent().getIntExtra("phoneSmsType", 0);
        phoneNumExtra = getIntent().getStringExtra("phoneNum");
        phone = getIntent().getStringExtra("phone");
        fromWhere = getIntent().getStringExtra("FromWhere");

        requestId = RequestDispatcher.getInstance().register(this);
        bindViews();
        setupTitleByFrom();
    }

    /**
     * Builds a fresh daemon Timer on every call, after cancelling the previous one, so the seconds
     * in the button restart from the given value. The first tick fires at once, so with 60 the button shows 59 right away and is
     * re-enabled after 60 ticks.
     */
    private void startCountdown(final int seconds) {
        // The value is set before the new task is scheduled, so the first tick already counts down
        // from the new number.
        countdown = seconds;
        // Cancelling the old timer stops its task; otherwise two tasks would each decrement the
        // same counter and the button would count down twice as fast.
        if (timer != null)
            timer.cancel();
        timer = new Timer(true);
        // The period is 1000 ms starting at 0, so the 60th tick, which sends message 2, runs about
        // 59 seconds after the start.
        timer.schedule(createCountdownTask(), 0, 1000);
    }

    /**
     * A java.util.TimerTask can be scheduled only once, so each countdown needs a new instance of
     * the inner TimerTask class. The previous instance is cancelled first.
     */
    private TimerTask createCountdownTask() {
        if (countdownTask != null)
            countdownTask.cancel();
        countdownTask = new TimerTask();
        return countdownTask;
    }

    private void setupTitleByFrom() {
        String title;
        // Compares the extra with the caller's simple class name, with "IDENTIFY_PHONE" appended
        // for the bind flow; the default branch at the end behaves the same as this one.
        if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), BindActivity.class.getSimpleName() + "IDENTIFY_PHONE")) { // 手机号验证
            title = getString(R.string.kk_phone_identify);
            submitButton.setText(R.string.kk_submit);

            startCountdown(codeTimeoutSeconds);
            tipText.setText(getString(R.string.kk_phone_num_title, CommonUtil.maskIdNumber(phone)));

        } else if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())) {
            title = getString(R.string.kk_change_ver_phone_title_done);
            submitButton.setText(R.string.kk_submit);

            startCountdown(codeTimeoutSeconds);
            tipText.setText(getString(R.string.kk_phone_num_title, phone));

        } else if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), ResetPassword.class.getSimpleName())) {
            tipText.setText(getString(R.string.kk_phone_num_is, CommonUtil.maskIdNumber(phone)));
            title = getString(R.string.forget);
            getCodeButton.setEnabled(true);
            submitButton.setText(R.string.kk_change_ver_phone_next);

        } else if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), StartKKLogin.class.getSimpleName())) {
            title = getString(R.string.forget);
            submitButton.setText(R.string.kk_submit);

            startCountdown(codeTimeoutSeconds);
            tipText.setText(getString(R.string.kk_phone_num_title, CommonUtil.maskIdNumber(phone)));

        } else { // 默认为手机号验证流程
            title = getString(R.string.kk_phone_identify);
            submitButton.setText(R.string.kk_submit);

            startCountdown(codeTimeoutSeconds);
            tipText.setText(getString(R.string.kk_phone_num_title, CommonUtil.maskIdNumber(phone)));
        }
        // The title bar's back action goes through onBackPressed, so the leave-confirmation
        // dialogs below apply to it.
        initTitleBar(title, view -> onBackPressed(), null);
    }

    @SuppressLint("WrongViewCast")
    private void bindViews() {

        titleText = findViewById(R.id.kk_title_text);
        submitButton = findViewById(R.id.nextButton);

        leftButton = findViewById(R.id.left_bt);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the screen directly, bypassing the onBackPressed dialogs; the page event
                // is reported only when the screen was opened from PhoneNumActivity.
                VerifyCodeActivity.this.finish();
                if (TextUtils.equals(getIntent().getStringExtra("FromWhere"),
                        PhoneNumActivity.class.getSimpleName())) {
                    RemarkReporter.insertNormalPage(VerifyCodeActivity.this, "93", "98");
                }
            }
        });
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitCode();
            }
        });


        appealView = findViewById(R.id.kk_account_appeal);
        appealView.setOnClickListener(v -> startActivity(new Intent(VerifyCodeActivity.this, AppealIdActivity.class)));

        // 验证码提示
        tipText = findViewById(R.id.kk_user_verifycode_tip);

        codeInput = findViewById(R.id.edt_input);
        getCodeButton = findViewById(R.id.get_code_button);
        // Focusing the field and toggling the soft keyboard opens the keypad as soon as the screen
        // appears. The phone input type limits keys, but the watcher below still filters
        // characters.
        codeInput.requestFocus();
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setHint(R.string.kk_change_ver_phone_code);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {

            // Holds the full new text from onTextChanged so afterTextChanged can check its length.
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = codeInput.getSelectionStart();
                selectionEnd = codeInput.getSelectionEnd();
                // Over six characters, the character just before the cursor is removed. For
                // example, typing a seventh digit at the end with the cursor at 7 deletes range
                // 6..7. setText runs this watcher again on the shortened text.
                if (text.length() > 6) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    codeInput.setText(s);
                    codeInput.setSelection(tempSelection);

                } else {
                    // Exactly six characters enables submit, so it can only be pressed at full
                    // length. If the last typed character is not a digit, it is removed, and the
                    // re-run on five characters disables submit again.
                    if (text.length() == 6) {
                        submitButton.setEnabled(true);
                        if (!isDigits(s.toString()) && s.length() > 0) {
                            s.delete(selectionStart - 1, selectionEnd);
                            int tempSelection = selectionStart;
                            codeInput.setText(s);
                            codeInput.setSelection(tempSelection);
                        }
                    } else {
                        // Any length under six keeps submit disabled, including an empty field
                        // after the delete button clears it.
                        submitButton.setEnabled(false);
                        if (!isDigits(s.toString()) && s.length() > 0) {
                            s.delete(selectionStart - 1, selectionEnd);
                            int tempSelection = selectionStart;
                            codeInput.setText(s);
                            codeInput.setSelection(tempSelection);
                        }
                    }
                }
            }

            // Uses "*", so an empty string also counts as digits.
            public boolean isDigits(String s) {
                Pattern pattern = Pattern.compile("[0-9]*");
                return pattern.matcher(s).matches();
            }
        });

        codeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus
                    && TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())) {
                RemarkReporter.insertNormalPage(VerifyCodeActivity.this, "93", "9301");
            }
        });

        // Resend requests a new code and, for the PhoneNumActivity source, reports the click.
        getCodeButton.setOnClickListener(v -> {
            resendCode();
            if (TextUtils.equals(getIntent().getStringExtra("FromWhere"),
                    PhoneNumActivity.class.getSimpleName())) {
                RemarkReporter.insertNormalPage(VerifyCodeActivity.this, "93", "9302");
            }
        });
    }

    /**
     * The loading dialog is shown before the type is checked; the request and its dismissal only
     * happen for the two known smsType values.
     */
    protected void resendCode() {
        showLoading(getString(R.string.kk_loading));
        int type = 0;
        if (smsType == 40000025) {
            type = 20; // 手机号验证发验证码
        } else if (smsType == 40000010) {
            type = 2; // 忘记密码发验证码
        }
        if (type != 0) {
            // Sends the code to phone with type 20 or 2. Code 0 restarts the countdown at 60, and
            // on the ResetPassword path it also marks that a code was sent.
            TaskQueue.getInstance().add(new KeywordRequest(this, reply -> {
                dismissLoading();
                if (reply.getCode() == 0) {
                    startCountdown(codeTimeoutSeconds);
                    if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), ResetPassword.class.getSimpleName())) {
                        codeSent = true;
                    }
                } else if (reply.getCode() == 1220009) {
                    // 发送验证码次数已达上限
                    CommonDialog.Builder builder = new CommonDialog.Builder(this);
                    if (smsType == 40000010) {
                        builder.setTitleRes(R.string.forget_phone_failed);
                        builder.setMessageRes(R.string.forget_phone_count_limit);
                    } else if (smsType == 40000025) {
                        builder.setTitleRes(R.string.kk_phone_identify_failed);
                        builder.setMessageRes(R.string.identify_phone_count_limit);
                    } else {
                        builder.setTitleRes(R.string.bind_failed);
                        builder.setMessageRes(R.string.bind_phone_count_limit);
                    }
                    builder.setPositiveButtonResNoListener(R.string.kk_know).build().show();
                } else
                    CommonUtil.showToast(this, ErrorMessages.getString(reply.getCode()));
            }, phone, type));
            // Reported right after queuing, before the reply arrives, so it counts attempts rather
            // than successes.
            if (TextUtils.equals(getIntent().getStringExtra("FromWhere"),
                    PhoneNumActivity.class.getSimpleName())) {
                RemarkReporter.insertNormalPage(VerifyCodeActivity.this, "93", "9303");
            }
        }
    }

    protected void submitCode() {
        String code = codeInput.getText().toString();
        // Hides the keyboard before the loading dialog so it does not cover the dialog.
        CommonUtil.hideSoftInput(this, codeInput);
        showLoading(getString(R.string.verify_code_submit));
        if (smsType == 40000025) {
            verifyIdentity(code);
        } else if (smsType == 40000010) {
            // Checks phone and code on the server. On success it forwards the login source, roomId
            // (default -1), backclass and the caller to the reset screen, then finishes so Back
            // from there skips this screen.
            TaskQueue.getInstance().add(new CheckCodeRequest(phone, code, reply -> {
                dismissLoading();
                long returnCode = reply.getCode();
                if (returnCode == 0) {
                    Intent intent = new Intent(VerifyCodeActivity.this,
                            ResetPassWordActivity.class);
                    intent.putExtra(UserLogin.loginFromKey,
                            getIntent().getStringExtra(UserLogin.loginFromKey));
                    intent.putExtra("roomId", getIntent().getLongExtra("roomId", -1));
                    intent.putExtra("backclass", getIntent().getStringExtra("backclass"));
                    intent.putExtra("from_verify", fromWhere);
                    startActivity(intent);
                    finish();
                } else if (returnCode == 1290104) {
                    CommonUtil.showSingleButtonDialog(this, ErrorMessages.getString(returnCode));
                } else {
                    CommonUtil.showToast(ErrorMessages.getString(returnCode));
                }
            }));
        }
    }

    private void verifyIdentity(String code) {
        // Sends phone and code through LoginRequest; each branch below dismisses the loading
        // dialog first.
        TaskQueue.getInstance().add(new LoginRequest(this, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser reply) throws Exception {
                VerifyCodeActivity.this.dismissLoading();
                if (reply.isSuccess()) {

                    if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), BindActivity.class.getSimpleName() + "IDENTIFY_PHONE")) {
                        CommonUtil.showToast(VerifyCodeActivity.this, getString(R.string.more_count_identify_success_phone));
                    } else {
                        CommonUtil.showToast(VerifyCodeActivity.this, getString(R.string.reset_pwd_success));
                    }

                    // Stores the verified number on both the profile and the settings, then
                    // dispatches request 40000025 to registered listeners.
                    AppSettings.getInstance().getProfile().setPhoneNum(phone);
                    AppSettings.getInstance().setPhoneNum(phone);
                    RequestDispatcher.getInstance().sendRequest(40000025, new Object[0]);

                    long roomId = getIntent().getLongExtra("roomId", -1);
                    String backClass = getIntent().getStringExtra("backclass");

                    // Live-apply callers get RESULT_OK at once, but only the pending-review
                    // callback closes this screen; the other two callbacks leave it open.
                    if (backClass != null && TextUtils.equals(backClass, "ApplyLiveHelper")) {
                        VerifyCodeActivity.this.setResult(Activity.RESULT_OK);
                        LiveApplyHelper.getInstance().applyForLive(VerifyCodeActivity.this, new LiveApplyHelper.ApplyCallback() {
                            @Override
                            public void onApplyReady() {

                            }

                            @Override
                            public void onApplyAlreadySubmitted() {

                            }

                            @Override
                            public void onApplyPendingReview() {
                                RoomUtils.checkStartLivePoster(VerifyCodeActivity.this);
                                VerifyCodeActivity.this.finish();
                            }
                        }, true, false);
                    } else if (roomId > 0) {
                        try {
                            Intent intent = new Intent(VerifyCodeActivity.this, Class.forName("com.galmeto.kkcommon.activity.KKRoomActivity"));
                            intent.putExtra("roomId", roomId);
                            intent.putExtra("enterFrom", CommonUtil.buildChannelUrl(null, "VerifyPhone"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            CommonUtil.openRoomFromIntent(VerifyCodeActivity.this, intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        VerifyCodeActivity.this.setResult(Activity.RESULT_OK);
                        VerifyCodeActivity.this.finish();
                    }

                } else if (reply.getCode() == 1440006) {
                    if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), BindActivity.class.getSimpleName() + "IDENTIFY_PHONE")) {
                        CommonUtil.showToast(VerifyCodeActivity.this, getString(R.string.more_count_identify_success_phone));
                    } else {
                        CommonUtil.showToast(VerifyCodeActivity.this, getString(R.string.reset_pwd_success));
                    }

                    AppSettings.getInstance().getProfile().setPhoneNum(phone);
                    VerifyCodeActivity.this.setResult(Activity.RESULT_OK);
                    VerifyCodeActivity.this.finish();
                } else if (reply.getCode() == 1440009) { // 验证码超时
                    // The code-timeout dialog closes the screen with RESULT_OK when its button is
                    // pressed.
                    CommonUtil.showDialog(VerifyCodeActivity.this, R.string.kk_verify_code_overtime, result -> {
                        VerifyCodeActivity.this.setResult(Activity.RESULT_OK);
                        VerifyCodeActivity.this.finish();
                    });
                } else {
                    CommonUtil.showToast(VerifyCodeActivity.this, ErrorMessages.getString(reply.getCode()));
                }
            }
        }, phone, code));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page view on every resume, not just the first.
        RemarkReporter.insertNormalPage(VerifyCodeActivity.this, "93", "99");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the id saved in onCreate so this activity stops receiving dispatcher results.
        RequestDispatcher.getInstance().unregister(requestId);
        if (timer != null)
            timer.cancel();
        // Clearing and nulling handler makes TimerTask.run drop any tick that fires after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showLoading(String loadText) {
        // The dialog is built only once, so the text passed to the first call stays. For example,
        // after a resend shows kk_loading, a later submit still shows that text.
        createLoadingDialog(loadText);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Safe to call when no dialog was ever created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void createLoadingDialog(String loadText) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setMessage(loadText);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Dispatcher callback registered in onCreate; state -65528 closes the screen, and every other
     * state is ignored.
     */
    @Override
    public void onResult(ResponseParser reply) {

        if (reply.getState() == -65528) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // From PhoneNumActivity, Back asks for confirmation. Quitting marks LiveApplyHelper as
        // pending and returns RESULT_OK, and the event is reported when the dialog appears.
        if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())) {
            new CommonDialog.Builder(this)
                    .setMessageRes(R.string.kk_verify_back_right)
                    .setPositiveButtonRes(R.string.kk_quit, result -> {
                        LiveApplyHelper.getInstance().pending = true;
                        setResult(Activity.RESULT_OK);
                        finish();
                    }).build().show();
            RemarkReporter.insertNormalPage(VerifyCodeActivity.this, "93", "97");
        } else if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), ResetPassword.class.getSimpleName()) && codeSent) {
            new CommonDialog.Builder(this)
                    .setMessageRes(R.string.kk_find_pwd_back_tip)
                    .setPositiveButtonRes(R.string.kk_quit, result -> finish())
                    .build().show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Created during construction on the main thread, so its messages run where the views can be
     * touched. Message 1 shows the seconds left and keeps the button disabled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String time = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    getCodeButton.setText(time + getString(R.string.verify_code_common));
                    getCodeButton.setEnabled(false);
                    break;
                case 2:
                    getCodeButton.setText(R.string.again_verify_code);
                    getCodeButton.setEnabled(true);
                    // Message 2 re-enables resend and stops the timer; without cancel the next
                    // ticks would drive countdown below zero and disable the button again.
                    timer.cancel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's background thread, so it passes results to the UI only through handler
     * messages. For example, countdown 1 becomes 0 and sends message 2.
     */
    class TimerTask extends java.util.TimerTask {
        @Override
        public void run() {
            countdown--;
            // A local copy, so onDestroy nulling the field between the check and sendMessage
            // cannot cause a null dereference.
            Handler h = handler;
            if (countdown == 0) {
                Message msg = new Message();
                msg.what = 2;
                if (h != null) {
                    h.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 1;
                // The remaining seconds are sent as a string, which handler casts back to String
                // for the button text.
                msg.obj = "" + countdown;
                if (h != null) {
                    h.sendMessage(msg);
                }
            }
        }
    }
}
