/*
 * Verifies a phone number for the appeal: the user requests a verification code for an 11-digit
 * number, types it, and next sends both to the server. The get-code button works only for exactly
 * 11 digits while no countdown runs. A successful code request starts a countdown whose background
 * timer posts each tick to the handler, which updates the button on the main thread. A verified
 * phone opens AppealProcessActivity for a result with the user id received from the previous
 * screen. A RESULT_OK from it is passed back up as this screen finishes.
 */
package com.galmeto.kk.account.appeal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.galmeto.kk.R;
import com.galmeto.kk.http.IdentifyPhoneRequest;
import com.galmeto.kk.struct.IdentifyPhoneByType;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.sns.req.KeywordRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 申述验证手机
 */

public class AppealPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditInputLayout phoneLayout;
    private EditInputLayout codeLayout;
    private Button getCodeButton;
    /**
     * Ticks left; decremented on the timer thread.
     */
    private int countdown;
    private Timer timer;
    private TimerTask countdownTask;
    /**
     * True from a successful code request until the countdown ends; while true the phone watcher
     * keeps get-code disabled.
     */
    private boolean codeSent;

    /**
     * Created as a field, so it is bound to the main thread's looper and handleMessage runs there;
     * onDestroy nulls it so later ticks can't reach the views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String value = (String) msg.obj;
            switch (msg.what) {
                case 1://update time
                    // Shows the remaining count followed by a suffix string, keeping the button
                    // disabled while counting.
                    getCodeButton.setText(value + getString(R.string.verify_code_common));
                    getCodeButton.setEnabled(false);
                    break;
                case 2://finished
                    getCodeButton.setText(R.string.again_verify_code);
                    // Re-enables only for a full 11-digit number; cancelling the timer and
                    // clearing codeSent lets the phone watcher enable the button again.
                    if (phoneLayout.getText().length() == 11) {
                        getCodeButton.setEnabled(true);
                    }
                    timer.cancel();
                    codeSent = false;
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_appeal_phone);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the queue is emptied and the field nulled, a tick already running on the timer
        // thread finds null and sends nothing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success up to AppealIdActivity, which finishes on it as well.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void initViews() {
        initTitleBar(getString(R.string.account_appeal_id_title));
        findViewById(R.id.kk_rootview).setOnClickListener(this);
        View nextBtn = findViewById(R.id.kk_next_btn);
        nextBtn.setOnClickListener(this);

        phoneLayout = (EditInputLayout) findViewById(R.id.kk_phone_edit);
        phoneLayout.getEditext().setTextSize(16);
        phoneLayout.getEditext().setSingleLine();
        phoneLayout.setMaxLength(11);
        phoneLayout.getEditext().setHint(R.string.kk_change_ver_phone_hint);
        phoneLayout.getEditext().setInputType(InputType.TYPE_CLASS_NUMBER);

        codeLayout = (EditInputLayout) findViewById(R.id.kk_code_edit);
        codeLayout.getEditext().setHint(R.string.kk_change_ver_phone_code);
        codeLayout.getEditext().setInputType(InputType.TYPE_CLASS_NUMBER);
        codeLayout.getEditext().setTextSize(16);
        codeLayout.getEditext().setSingleLine();
        codeLayout.setMaxLength(6);

        getCodeButton = (Button) findViewById(R.id.get_verify_code);
        getCodeButton.setOnClickListener(this);

        phoneLayout.getEditext().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty phone disables both buttons; otherwise next needs both fields, and
                // get-code needs exactly 11 digits and no running countdown.
                if (TextUtils.isEmpty(s.toString())) {
                    getCodeButton.setEnabled(false);
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setEnabled(!TextUtils.isEmpty(phoneLayout.getText()) && !TextUtils.isEmpty(codeLayout.getText()));
                    if (s.toString().length() == 11 && !codeSent) {
                        getCodeButton.setEnabled(true);
                    } else {
                        getCodeButton.setEnabled(false);
                    }
                }
            }
        });

        codeLayout.getEditext().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nextBtn.setEnabled(!TextUtils.isEmpty(phoneLayout.getText()) && !TextUtils.isEmpty(codeLayout.getText()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_rootview:
                CommonUtil.hideSoftInputForActivity((Context) this);
                break;
            case R.id.get_verify_code:
                requestVerifyCode();
                break;
            case R.id.kk_next_btn:
                CommonUtil.hideSoftInputForActivity((Context) this);
                String phone = phoneLayout.getText().toString();
                String code = codeLayout.getText().toString();
                submitVerifyCode(phone, code);
                break;
        }
    }

    private void requestVerifyCode() {
        String phone = phoneLayout.getText();
        if (!TextUtils.isEmpty(phone)) {
            // Only a non-empty phone is sent.
            TaskQueue.getInstance().add(new KeywordRequest(this, response -> {
                // 0 starts a 60-tick countdown and moves focus to the code field; 1220009 shows
                // its own toast and starts no countdown.
                if (response.getCode() == 0) {
                    startCountdown(60);
                    CommonUtil.showToast(this, R.string.get_verify_code);
                    codeLayout.requestFocus();
                } else if (response.getCode() == 1220009) {
                    CommonUtil.showToast(this, R.string.login_phone_count_limit);
                }
            }, phone, 51) {

                // Returns 0 and 1220009 as success codes, the two codes the callback handles.
                @Override
                public long[] getSuccessCodes() {
                    return new long[]{0, 1220009};
                }
            });
        }
    }

    private void submitVerifyCode(final String phone, String code) {
        // The message is applied only when the dialog is first built; later calls reuse it.
        showLoading(getString(R.string.verify_code_submit));
        TaskQueue.getInstance().add(new IdentifyPhoneRequest(this, new ResultCallback<GenericParser<IdentifyPhoneByType>>() {
            @Override
            public void onResult(GenericParser<IdentifyPhoneByType> response) throws Exception {
                hideLoading();
                if (response.isSuccess()) {
                    Intent intent = new Intent(AppealPhoneActivity.this, AppealProcessActivity.class);
                    // The user id comes from the intent AppealIdActivity sent, defaulting to 0 if
                    // absent.
                    intent.putExtra("appeal_userid", getIntent().getLongExtra("appeal_userid", 0));
                    intent.putExtra("appeal_phone", phone);
                    startActivityForResult(intent, 3);
                }
            }
        }, phone, code, 51));
    }

    private LoadingProgressDialog loadingDialog;

    /**
     * Not cancelled by an outside tap; show runs on every call, even while the dialog is up.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setMessage(msg);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void startCountdown(int time) {
        this.countdown = time;
        // Any earlier timer is cancelled so two countdowns never tick at once.
        if (timer != null) {
            timer.cancel();
        }
        // Daemon thread, so a running timer doesn't keep the process alive.
        timer = new Timer(true);
        // The first tick fires at once: startCountdown(60) shows 59 right away, and the 60th tick,
        // about 59 seconds later, reaches 0 and sends the finish message.
        timer.schedule(createCountdownTask(), 0, 1000);
        codeSent = true;
    }

    private TimerTask createCountdownTask() {
        // Cancels the previous task before replacing it; onDestroy cancels whichever is current.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {

            @Override
            public void run() {
                countdown--;
                // Copied into a local so the null check and the send see the same value, even if
                // onDestroy clears the field between them.
                Handler h = handler;
                if (null != h) {
                    // Message 2 ends the countdown; message 1 carries the remaining count as a
                    // String, which handleMessage casts.
                    if (countdown == 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        h.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "" + countdown;
                        h.sendMessage(msg);
                    }
                }
            }
        };
        return countdownTask;
    }
}
