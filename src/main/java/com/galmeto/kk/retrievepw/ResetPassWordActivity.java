/*
 * Runs the screen where a user types a new password twice, with live strength feedback, show/hide
 * toggles and clear buttons for each field, then submits it to the server. onCreate registers the
 * activity with RequestDispatcher, and the id it gets back is released in onDestroy. Between those
 * calls, the submit button queues a CheckPasswordReq on TaskQueue and shows a loading dialog. The
 * reply comes back through onResult, which hides the dialog and acts on the outcome. Leaving the
 * screen, by the back key, the title arrow or a successful reset, may first report a cancelled
 * login and open MainActivity, depending on intent extras.
 */
package com.galmeto.kk.retrievepw;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.account.StartKKLogin;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.http.CheckPasswordReq;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.util.PasswordStrength;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;

/**
 * Implements ResultCallback so that, once registered with RequestDispatcher, server replies for
 * this screen arrive in onResult.
 */
public class ResetPassWordActivity extends BaseActivity implements ResultCallback<ResponseParser> {
    private EditText newPwdEt, againPwdEt;
    private ImageButton newPwdClearButton, againPwdClearButton;
    private ImageView newPwdEye, againPwdEye;
    /**
     * This is the title bar's right-hand text view, reused as the submit button. It is enabled
     * only while both fields hold six or more characters.
     */
    private TextView submitButton;
    /**
     * Created lazily by prepareLoadingDialog and reused for every later submit.
     */
    private LoadingProgressDialog loadingDialog;
    /**
     * True while the field is masked. Tapping the eye while true
     * switches the field to visible text.
     */
    private boolean  newPwdMasked = true,  againPwdMasked = true;
    /**
     * Holds the id returned by RequestDispatcher.register. onDestroy needs it to unregister, then
     * clears it.
     */
    private String listenerId;
    /**
     * The strength views are shown and hidden both by the focus listeners and by the update
     * methods, so their visibility follows whichever ran last.
     */
    private ImageView newPwdStrengthImage, againPwdStrengthImage;
    private TextView newPwdStrengthText, againPwdStrengthText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_set_pwd);
        // Registration comes before any request can be sent, so the reply to a submit always finds
        // this callback.
        listenerId = RequestDispatcher.getInstance().register(this);
        initViews();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same exit path as the title arrow, except for the page report.
        // When the screen was opened from the login verification flow, it first reports a
        // cancelled login and may open MainActivity. Every key code returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(getIntent().getStringExtra("from_verify"), StartKKLogin.class.getSimpleName())) {
                handleUnloggedUser();
                exitToMain();
            }
            finish();
        }
        return false;
    }


    /**
     * Queued requests are cancelled first. MainActivity is started only when the login flow was
     * entered from Loading; otherwise nothing is opened. Callers finish this activity afterwards.
     */
    private void exitToMain() {
        cancelRequests();
        if (TextUtils.equals(getIntent().getStringExtra(UserLogin.loginFromKey), Loading.class.getSimpleName())) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }


    private void bindListeners() {
        // Gaining focus shows the eye, and shows the clear button and strength views only if text
        // exists. Losing focus hides all four, so only the focused field shows its controls.
        newPwdEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                newPwdEye.setVisibility(View.VISIBLE);
                if (newPwdEt.getText().length() > 0) {
                    newPwdClearButton.setVisibility(View.VISIBLE);
                    newPwdStrengthImage.setVisibility(View.VISIBLE);
                    newPwdStrengthText.setVisibility(View.VISIBLE);
                } else {
                    newPwdClearButton.setVisibility(View.GONE);
                }
            } else {
                newPwdClearButton.setVisibility(View.GONE);
                newPwdEye.setVisibility(View.GONE);
                newPwdStrengthImage.setVisibility(View.GONE);
                newPwdStrengthText.setVisibility(View.GONE);
            }
        });
        newPwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence characterSequence, int start, int before, int count) {}

            @Override
            public void onTextChanged(CharSequence characterSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (newPwdEt.getText().length() > 0) {
                    newPwdClearButton.setVisibility(View.VISIBLE);
                } else {
                    newPwdClearButton.setVisibility(View.GONE);
                }
                // Lengths above 5 mean at least six characters in each field. For example,
                // "abc123" (6) and "abc12" (5) leaves submit disabled until the second field
                // reaches six. Both watchers run this check because an edit in either field can
                // cross the threshold.
                if (newPwdEt.getText().length() > 5 && againPwdEt.getText().length() > 5) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }

                String pwd = editable.toString();
                byte strength;
                // An empty field maps to -1, which updateNewPwdStrength treats as "hide the
                // strength views". Non-empty text is graded by PasswordStrength.
                if (!TextUtils.isEmpty(pwd)) {
                    strength = PasswordStrength.getStrength(pwd);
                    updateNewPwdStrength(strength);
                } else {
                    strength = -1;
                    updateNewPwdStrength(strength);
                }

            }
        });
        againPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    againPwdEye.setVisibility(View.VISIBLE);
                    if (againPwdEt.getText().length() > 0) {
                        againPwdClearButton.setVisibility(View.VISIBLE);
                        againPwdStrengthImage.setVisibility(View.VISIBLE);
                        againPwdStrengthText.setVisibility(View.VISIBLE);
                    } else {
                        againPwdClearButton.setVisibility(View.GONE);
                    }
                } else {
                    againPwdClearButton.setVisibility(View.GONE);
                    againPwdEye.setVisibility(View.GONE);
                    againPwdStrengthImage.setVisibility(View.GONE);
                    againPwdStrengthText.setVisibility(View.GONE);
                }
            }
        });
        againPwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (againPwdEt.getText().length() > 0) {
                    againPwdClearButton.setVisibility(View.VISIBLE);
                } else {
                    againPwdClearButton.setVisibility(View.GONE);
                }
                // Same two-field rule as the first watcher, repeated so that typing in the
                // confirmation field can also enable or disable submit.
                if (newPwdEt.getText().length() > 5 && againPwdEt.getText().length() > 5) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }

                String pwd = editable.toString();
                byte strength;
                // The confirmation field is graded on its own text, independently of whether it
                // matches the first field.
                if (!TextUtils.isEmpty(pwd)) {
                    strength = PasswordStrength.getStrength(pwd);
                    updateAgainPwdStrength(strength);
                } else {
                    strength = -1;
                    updateAgainPwdStrength(strength);
                }

            }
        });
        // Each tap flips newPwdMasked and swaps both the eye icon and the input type between
        // visible text and masked password.
        newPwdEye.setOnClickListener((v) -> {
            if (newPwdMasked) {
                newPwdMasked = false;
                newPwdEye.setBackgroundResource(R.drawable.kk_pwd_show);
                newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                newPwdMasked = true;
                newPwdEye.setBackgroundResource(R.drawable.kk_pwd_hide);
                newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // After the input type changes, the caret is placed at the end of the text so that
            // further typing appends.
            if (newPwdEt.getText() != null)
                newPwdEt.setSelection(newPwdEt.getText().length());
        });
        // Mirrors the first eye toggle, using againPwdMasked and the confirmation field.
        againPwdEye.setOnClickListener((v) -> {
            if (againPwdMasked) {
                againPwdMasked = false;
                againPwdEye.setBackgroundResource(R.drawable.kk_pwd_show);
                againPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                againPwdMasked = true;
                againPwdEye.setBackgroundResource(R.drawable.kk_pwd_hide);
                againPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            if (againPwdEt.getText() != null)
                againPwdEt.setSelection(againPwdEt.getText().length());
        });
    }


    private void initViews() {
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_main_set_pwd_dialog_title);

        ImageView back = (ImageView) findViewById(R.id.left_bt);
        // The title back arrow repeats the back-key exit logic and also records a page event.
        back.setOnClickListener((v) -> {
            if (TextUtils.equals(getIntent().getStringExtra("from_verify"), StartKKLogin.class.getSimpleName())) {
                handleUnloggedUser();
                exitToMain();
            }
            finish();
            RemarkReporter.insertNormalPage(this, "161", "98");
        });

        View right = findViewById(R.id.right_bt);
        // The right image button is hidden so that only the text view acts as the submit control.
        right.setVisibility(View.INVISIBLE);
        submitButton = (TextView) findViewById(R.id.right_bt_text);
        submitButton.setClickable(true);
        // Starts disabled because both fields start empty. The text watchers enable it later.
        submitButton.setEnabled(false);
        submitButton.setText(R.string.more_setting_feedback_commit);
        ColorStateList colorStateList = getResources().getColorStateList(R.color.kk_title_right_text_seletor);
        submitButton.setTextColor(colorStateList);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener((v) -> submitNewPassword());
        newPwdEt = (EditText) findViewById(R.id.kk_set_pwd_new_et);
        againPwdEt = (EditText) findViewById(R.id.kk_set_pwd_again_et);
        newPwdClearButton = (ImageButton) findViewById(R.id.kk_set_pwd_new_delete);
        againPwdClearButton = (ImageButton) findViewById(R.id.kk_set_pwd_again_delete);
        newPwdStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_new_strength_image);
        newPwdStrengthText = (TextView) findViewById(R.id.kk_set_pwd_new_strength_text);
        againPwdStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_check_strength_image);
        againPwdStrengthText = (TextView) findViewById(R.id.kk_set_pwd_check_strength_text);
        // Clearing goes through setText(""), which fires the field's watcher. That hides the
        // strength views (strength -1) and disables submit.
        newPwdClearButton.setOnClickListener((v) -> newPwdEt.setText(""));
        againPwdClearButton.setOnClickListener((v) -> againPwdEt.setText(""));
        // The new-password field starts masked, matching newPwdMasked's initial true.
        newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        newPwdEye = (ImageView) findViewById(R.id.kk_set_pwd_new_eye);
        againPwdEye = (ImageView) findViewById(R.id.kk_set_pwd_again_eye);
    }

    /**
     * Reports the cancelled login to RoomUtils only when no user is signed in. A signed-in user
     * leaves through this path without that notification.
     */
    private void handleUnloggedUser() {
        if (!AppSettings.getInstance().isLoggedIn()) {
            RoomUtils.onLoginCancelled();
        }
    }

    protected void submitNewPassword() {
        // The keyboard is hidden before any toast or loading dialog is shown.
        CommonUtil.hideSoftInput(this, newPwdEt);
        // 判断密码是否合法
        if (CommonUtil.checkPasswordValid(newPwdEt.getText().toString(), this)) {
            // 判断两次密码是否一致
            if (!newPwdEt.getText().toString().equals(againPwdEt.getText().toString())) {
                CommonUtil.showToast(this, R.string.input_set_pwd_check);
            } else {
                // The dialog stays up until onResult hides it, or until onDestroy does.
                showLoading(getString(R.string.verify_code_submit));
                // the account a found password is for ("userId"), else the signed-in user
                TaskQueue.getInstance().add(new CheckPasswordReq(this, newPwdEt.getText().toString(),
                        getIntent().getLongExtra("userId", AppSettings.getInstance().getUserId())));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the registration made in onCreate, so later replies are no longer delivered to
        // this destroyed activity.
        RequestDispatcher.getInstance().unregister(listenerId);
        listenerId = null;
        // Dismissing here avoids leaving a dialog attached to a destroyed activity when a request
        // is still pending.
        hideLoading();
    }

    @Override
    public void onResult(ResponseParser parser) throws Exception {
        // Every delivered result dismisses the loading dialog, including states this screen does
        // not handle. Only the state matched below changes the screen.
        hideLoading();
        int action = parser.getState();
        switch (action) {
            // result of the CheckPasswordReq sent on submit
            case 40000012:
                // On success, exitToMain runs before finish so that MainActivity, when needed, is
                // started from this activity. On failure, the screen stays open with both fields
                // intact so the user can retry.
                if (parser.isSuccess()) {
                    CommonUtil.showToast(this, R.string.reset_password_suc);
                    exitToMain();
                    finish();
                } else {
                    CommonUtil.showToast(this, R.string.kk_set_password_failed);
                }
                break;
            default:
                break;

        }
    }

    private void cancelRequests() {
        // Sends a fixed command code with no arguments through the dispatcher; exitToMain relies
        // on it to cancel queued requests before leaving.
        RequestDispatcher.getInstance().sendRequest(-65528, new Object[0]);
    }

    public void showLoading(String msg) {
        prepareLoadingDialog(msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        // The null check covers calls made before any submit, such as from onDestroy, when the
        // dialog was never created.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void prepareLoadingDialog(String msg) {
        // The dialog is built on first use only, so msg is applied just at creation and later
        // calls keep that first message. Outside touches cannot cancel it.
        if (null == loadingDialog) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setMessage(msg);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Maps the grade to views: -1 hides both views, 0 shows the weak image and text, 1 fair and 2
     * strong, each with its own colour.
     */
    public void updateNewPwdStrength(byte strength) {
        switch (strength) {
            case -1:
                newPwdStrengthImage.setVisibility(View.GONE);
                newPwdStrengthText.setVisibility(View.GONE);
                break;
            case 0:
                newPwdStrengthImage.setVisibility(View.VISIBLE);
                newPwdStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(Integer.valueOf(R.drawable.kk_pwd_strength_weak)).asBitmap().into(newPwdStrengthImage);
                newPwdStrengthText.setText(R.string.kk_weak);
                newPwdStrengthText.setTextColor(getResources().getColor(R.color.kk_fe3824));
                break;
            case 1:
                newPwdStrengthImage.setVisibility(View.VISIBLE);
                newPwdStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(Integer.valueOf(R.drawable.kk_pwd_strength_fair)).asBitmap().into(newPwdStrengthImage);
                newPwdStrengthText.setText(R.string.kk_fair);
                newPwdStrengthText.setTextColor(getResources().getColor(R.color.kk_ffb300));
                break;
            case 2:
                newPwdStrengthImage.setVisibility(View.VISIBLE);
                newPwdStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(Integer.valueOf(R.drawable.kk_pwd_strength_strength)).asBitmap().into(newPwdStrengthImage);
                newPwdStrengthText.setText(R.string.kk_strength);
                newPwdStrengthText.setTextColor(getResources().getColor(R.color.kk_2CB62E));
                break;
            // Any other value leaves the strength views exactly as they were.
            default:
                break;
        }
    }

    /**
     * Same mapping as updateNewPwdStrength, applied to the confirmation field's strength views.
     */
    public void updateAgainPwdStrength(byte strength) {
        switch (strength) {
            case -1:
                againPwdStrengthImage.setVisibility(View.GONE);
                againPwdStrengthText.setVisibility(View.GONE);
                break;
            case 0:
                againPwdStrengthImage.setVisibility(View.VISIBLE);
                againPwdStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(Integer.valueOf(R.drawable.kk_pwd_strength_weak)).asBitmap().into(againPwdStrengthImage);
                againPwdStrengthText.setText(R.string.kk_weak);
                againPwdStrengthText.setTextColor(getResources().getColor(R.color.kk_fe3824));
                break;
            case 1:
                againPwdStrengthImage.setVisibility(View.VISIBLE);
                againPwdStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(Integer.valueOf(R.drawable.kk_pwd_strength_fair)).asBitmap().into(againPwdStrengthImage);
                againPwdStrengthText.setText(R.string.kk_fair);
                againPwdStrengthText.setTextColor(getResources().getColor(R.color.kk_ffb300));
                break;
            case 2:
                againPwdStrengthImage.setVisibility(View.VISIBLE);
                againPwdStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(Integer.valueOf(R.drawable.kk_pwd_strength_strength)).asBitmap().into(againPwdStrengthImage);
                againPwdStrengthText.setText(R.string.kk_strength);
                againPwdStrengthText.setTextColor(getResources().getColor(R.color.kk_2CB62E));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page event each time the screen comes to the foreground, including on return
        // from another screen.
        RemarkReporter.insertNormalPage(this, "161", "99");
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the same page event as the title arrow is then
        // recorded.
        super.onBackPressed();
        RemarkReporter.insertNormalPage(this, "161", "98");
    }
}
