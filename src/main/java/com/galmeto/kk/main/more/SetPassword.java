/*
 * Lets the user choose an account password by typing it twice, with live strength feedback and a
 * show/hide toggle for each field, and submits it with CheckPasswordReq. Each field's text watcher
 * shows its clear button, enables the commit button only while both fields hold at least six
 * characters, and passes PasswordStrength.getStrength to showNewStrength or showConfirmStrength.
 * Focus listeners hide a field's helper views when it loses focus. The commit handler checks the
 * input again before queuing the request and showing a progress dialog. The reply comes through
 * onResult; RequestDispatcher registration in onCreate and unregistration in onDestroy bracket
 * that. On success, onResult updates AppSettings and closes the screen.
 */
package com.galmeto.kk.main.more;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.http.CheckPasswordReq;
import com.galmeto.kk.util.PasswordStrength;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;

public class SetPassword extends BaseActivity implements ResultCallback<ResponseParser> {

    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private TextView rightButton;
    private ImageButton newClearButton;
    private ImageButton confirmClearButton;
    private ImageView newEyeButton;
    private ImageView confirmEyeButton;
    private ProgressDialog progressDialog;
    /**
     * Flipped by the eye button. true means the next click reveals the text; it starts true to
     * match the password input type initViews gives the new field.
     */
    private boolean newPwdVisible = true;
    /**
     * Same role as newPwdVisible, for the confirmation field and its eye button.
     */
    private boolean confirmPwdVisible = true;
    /**
     * Key from RequestDispatcher.register, used in onDestroy to stop result delivery.
     */
    private String requestId;
    private ImageView newStrengthImage;
    private TextView newStrengthText;
    private ImageView confirmStrengthImage;
    private TextView confirmStrengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any request can be sent, so the CheckPasswordReq reply is routed to
        // onResult.
        requestId = com.galmeto.kkcommon.sns.httpnew.RequestDispatcher.getInstance().register(this);
        setContentView(R.layout.kk_set_pwd);
        // initViews must run first, because every listener bound here reads fields that initViews
        // assigns; the reverse order would dereference null views.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        // On focus, the eye icon always appears; the clear button and strength views appear only
        // when the field has text. On losing focus, all four are hidden.
        newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newEyeButton.setVisibility(View.VISIBLE);
                    if (newPwdInput.getText().length() > 0) {
                        newClearButton.setVisibility(View.VISIBLE);
                        newStrengthImage.setVisibility(View.VISIBLE);
                        newStrengthText.setVisibility(View.VISIBLE);
                    } else {
                        newClearButton.setVisibility(View.GONE);
                    }
                } else {
                    newClearButton.setVisibility(View.GONE);
                    newEyeButton.setVisibility(View.GONE);
                    newStrengthImage.setVisibility(View.GONE);
                    newStrengthText.setVisibility(View.GONE);
                }
            }
        });
        newPwdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPwdInput.getText().length() > 0) {
                    newClearButton.setVisibility(View.VISIBLE);
                } else {
                    newClearButton.setVisibility(View.GONE);
                }
                // Length > 5 means at least six characters in both fields. For example, "abcdef"
                // with "abc" leaves the commit button disabled.
                if (newPwdInput.getText().length() > 5 && confirmPwdInput.getText().length() > 5) {
                    rightButton.setEnabled(true);
                } else {
                    rightButton.setEnabled(false);
                }
                String password = s.toString();
                // An empty field passes -1, which hides the strength views instead of rating an
                // empty password.
                if (!TextUtils.isEmpty(password)) {
                    byte passwordStrength = PasswordStrength.getStrength(password);
                    showNewStrength(passwordStrength);
                } else {
                    showNewStrength((byte) -1);
                }
            }
        });
        // Mirrors the new-password focus handling for the confirmation field and its own helper
        // views.
        confirmPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmEyeButton.setVisibility(View.VISIBLE);
                    if (confirmPwdInput.getText().length() > 0) {
                        confirmClearButton.setVisibility(View.VISIBLE);
                        confirmStrengthImage.setVisibility(View.VISIBLE);
                        confirmStrengthText.setVisibility(View.VISIBLE);
                    } else {
                        confirmClearButton.setVisibility(View.GONE);
                    }
                } else {
                    confirmClearButton.setVisibility(View.GONE);
                    confirmEyeButton.setVisibility(View.GONE);
                    confirmStrengthImage.setVisibility(View.GONE);
                    confirmStrengthText.setVisibility(View.GONE);
                }
            }
        });
        // Same rules as the new-password watcher. Either watcher can enable the commit button,
        // because each checks both fields.
        confirmPwdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (confirmPwdInput.getText().length() > 0) {
                    confirmClearButton.setVisibility(View.VISIBLE);
                } else {
                    confirmClearButton.setVisibility(View.GONE);
                }
                if (newPwdInput.getText().length() > 5 && confirmPwdInput.getText().length() > 5) {
                    rightButton.setEnabled(true);
                } else {
                    rightButton.setEnabled(false);
                }

                String password = s.toString();
                // Rates the confirmation text on its own strength; it does not compare it with the
                // first field.
                if (!TextUtils.isEmpty(password)) {
                    byte passwordStrength = PasswordStrength.getStrength(password);
                    showConfirmStrength(passwordStrength);
                } else {
                    showConfirmStrength((byte) -1);
                }

            }
        });
        // Toggles between visible-password and password input types, swaps the eye icon, and then
        // flips newPwdVisible.
        newEyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (newPwdVisible) {
                    newPwdVisible = false;
                    newEyeButton.setBackgroundResource(R.drawable.kk_pwd_show);
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else {
                    newPwdVisible = true;
                    newEyeButton.setBackgroundResource(R.drawable.kk_pwd_hide);
                    newPwdInput
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                if (newPwdInput.getText() != null) {
                    newPwdInput.setSelection(newPwdInput.getText().length());
                }
            }
        });

        // Same toggle as the new-password eye, applied to the confirmation field.
        confirmEyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmPwdVisible) {
                    confirmPwdVisible = false;
                    confirmEyeButton.setBackgroundResource(R.drawable.kk_pwd_show);
                    confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else {
                    confirmPwdVisible = true;
                    confirmEyeButton.setBackgroundResource(R.drawable.kk_pwd_hide);
                    confirmPwdInput
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                if (confirmPwdInput.getText() != null) {
                    confirmPwdInput.setSelection(confirmPwdInput.getText().length());
                }

            }
        });

    }

    private void initViews() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_main_set_pwd_dialog_title);
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                RemarkReporter.insertNormalPage(SetPassword.this, "25", "98");
            }
        });
        newPwdInput = (EditText) findViewById(R.id.kk_set_pwd_new_et);
        confirmPwdInput = (EditText) findViewById(R.id.kk_set_pwd_again_et);
        // Only the new-password field gets the password input type here.
        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newClearButton = (ImageButton) findViewById(R.id.kk_set_pwd_new_delete);
        confirmClearButton = (ImageButton) findViewById(R.id.kk_set_pwd_again_delete);
        newEyeButton = (ImageView) findViewById(R.id.kk_set_pwd_new_eye);
        confirmEyeButton = (ImageView) findViewById(R.id.kk_set_pwd_again_eye);
        newStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_new_strength_image);
        newStrengthText = (TextView) findViewById(R.id.kk_set_pwd_new_strength_text);
        confirmStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_check_strength_image);
        confirmStrengthText = (TextView) findViewById(R.id.kk_set_pwd_check_strength_text);
        newClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newPwdInput.setText("");
            }
        });
        confirmClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmPwdInput.setText("");
            }
        });
        rightButton = (TextView) findViewById(R.id.right_bt_text);
        // Starts disabled; only the two text watchers enable it, once both fields reach six
        // characters.
        rightButton.setClickable(true);
        rightButton.setEnabled(false);
        rightButton.setText(R.string.more_setting_feedback_commit);
        // A selector list, so the text color follows the button's enabled state.
        ColorStateList colors = getResources().getColorStateList(R.color.kk_title_right_text_seletor);
        rightButton.setTextColor(colors);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String pwd = newPwdInput.getText().toString();
                String pwdAgain = confirmPwdInput.getText().toString();
                CommonUtil.hideSoftInput(SetPassword.this, newPwdInput);
                // Checks run in this order: the two entries must match, then the length must be 6
                // to 16, then CommonUtil.checkPasswordValid must accept it. The first failure
                // stops the submit.
                if (!pwd.equals(pwdAgain)) {
                    CommonUtil.showToast(SetPassword.this, getString(R.string.input_set_pwd_check));
                    return;
                }
                // Six is the minimum and matches the > 5 rule the watchers use to enable the
                // button.
                if (pwd == null || pwd.length() < 6) {
                    newPwdInput.requestFocus();
                    CommonUtil.showToast(SetPassword.this, getString(R.string.pwd_length_tip, 6));
                    return;
                }
                if (pwd.length() > 16) {
                    newPwdInput.requestFocus();
                    CommonUtil.showToast(SetPassword.this, getString(R.string.pwd_length_tip_max, 16));
                    return;
                }
                // If checkPasswordValid rejects the password, this handler just returns without
                // sending anything.
                if (!CommonUtil.checkPasswordValid(pwd, SetPassword.this)) {
                    return;
                }
                // A network type of 0 is treated as no connection: a toast is shown and no request
                // is queued.
                if (CommonUtil.getNetworkType(SetPassword.this) == 0) {
                    CommonUtil.showToast(SetPassword.this, R.string.kk_error_no_network);
                } else {
                    // The request is queued first, then the dialog is shown. progressDialog keeps
                    // the dialog so onResult and onDestroy can dismiss it.
                    TaskQueue.getInstance().add(new CheckPasswordReq(SetPassword.this, pwd));
                    progressDialog = CommonUtil.showProgress(SetPassword.this, null,
                            getString(R.string.kk_title_set_password_loading), false, false);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RemarkReporter.insertNormalPage(SetPassword.this, "25", "97");
    }

    @Override
    public void onResult(ResponseParser result) throws Exception {
        // Only state 40000012 is handled; other states fall through. The dialog is closed before
        // the result is checked, so it closes on failure too.
        switch (result.getState()) {
            case 40000012:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On success, the password is marked as set, and the set-password tip and
                // requirement are both turned off before the screen closes. On failure, a toast is
                // shown and the screen stays open for another try.
                if (result.isSuccess()) {
                    CommonUtil.showToast(SetPassword.this, R.string.kk_set_password_ok);
                    AppSettings.getInstance().setHasPassword(true);
                    AppSettings.getInstance().setShowSetPasswordTip(false);
                    AppSettings.getInstance().setNeedSetPassword(false);
                    finish();
                } else {
                    CommonUtil.showToast(SetPassword.this, R.string.kk_set_password_failed);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // TextUtils.isEmpty also covers null, so this is skipped if no id was stored.
        if (!TextUtils.isEmpty(requestId)) {
            com.galmeto.kkcommon.sns.httpnew.RequestDispatcher.getInstance().unregister(requestId);
        }
        // Dismisses a dialog that is still showing when the screen closes before the reply
        // arrives.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Maps -1 to hidden views, and 0, 1 and 2 to the weak, fair and strong icon, label and color.
     * The icon is loaded as a bitmap through Glide. Any other value leaves the views as they were.
     */
    public void showNewStrength(byte passwordStrength) {
        switch (passwordStrength) {
            case -1:
                newStrengthImage.setVisibility(View.GONE);
                newStrengthText.setVisibility(View.GONE);
                break;
            case 0:
                newStrengthImage.setVisibility(View.VISIBLE);
                newStrengthText.setVisibility(View.VISIBLE);
                Glide.with(SetPassword.this).load(Integer.valueOf(R.drawable.kk_pwd_strength_weak)).asBitmap().into(newStrengthImage);
                newStrengthText.setText(R.string.kk_weak);
                newStrengthText.setTextColor((getResources().getColor(R.color.kk_fe3824)));
                break;
            case 1:
                newStrengthImage.setVisibility(View.VISIBLE);
                newStrengthText.setVisibility(View.VISIBLE);
                Glide.with(SetPassword.this).load(Integer.valueOf(R.drawable.kk_pwd_strength_fair)).asBitmap().into(newStrengthImage);
                newStrengthText.setText(R.string.kk_fair);
                newStrengthText.setTextColor(getResources().getColor(R.color.kk_ffb300));
                break;
            case 2:
                newStrengthImage.setVisibility(View.VISIBLE);
                newStrengthText.setVisibility(View.VISIBLE);
                Glide.with(SetPassword.this).load(Integer.valueOf(R.drawable.kk_pwd_strength_strength)).asBitmap().into(newStrengthImage);
                newStrengthText.setText(R.string.kk_strength);
                newStrengthText.setTextColor((getResources().getColor(R.color.kk_2CB62E)));
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as showNewStrength, applied to the confirmation field's strength views.
     */
    public void showConfirmStrength(byte passwordStrength) {
        switch (passwordStrength) {
            case -1:
                confirmStrengthImage.setVisibility(View.GONE);
                confirmStrengthText.setVisibility(View.GONE);
                break;
            case 0:
                confirmStrengthImage.setVisibility(View.VISIBLE);
                confirmStrengthText.setVisibility(View.VISIBLE);
                Glide.with(SetPassword.this).load(Integer.valueOf(R.drawable.kk_pwd_strength_weak)).asBitmap().into(confirmStrengthImage);
                confirmStrengthText.setText(R.string.kk_weak);
                confirmStrengthText.setTextColor((getResources().getColor(R.color.kk_fe3824)));
                break;
            case 1:
                confirmStrengthImage.setVisibility(View.VISIBLE);
                confirmStrengthText.setVisibility(View.VISIBLE);
                Glide.with(SetPassword.this).load(Integer.valueOf(R.drawable.kk_pwd_strength_fair)).asBitmap().into(confirmStrengthImage);
                confirmStrengthText.setText(R.string.kk_fair);
                confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_ffb300));
                break;
            case 2:
                confirmStrengthImage.setVisibility(View.VISIBLE);
                confirmStrengthText.setVisibility(View.VISIBLE);
                Glide.with(SetPassword.this).load(Integer.valueOf(R.drawable.kk_pwd_strength_strength)).asBitmap().into(confirmStrengthImage);
                confirmStrengthText.setText(R.string.kk_strength);
                confirmStrengthText.setTextColor((getResources().getColor(R.color.kk_2CB62E)));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page each time the screen returns to the foreground, not only when it is
        // created.
        RemarkReporter.insertNormalPage(SetPassword.this, "25", "99");
    }
}
