/*
 * Starts an account appeal: the user enters a numeric account id and an image captcha, and next
 * checks the captcha on the device before asking the server about the id. A wrong captcha clears
 * the code field and draws a new image without any request. A correct one sends the id, and a
 * successful reply opens AppealPhoneActivity for a result, passing the id as a long. When that
 * screen reports RESULT_OK under request code 3 this one finishes too. Listed server failure codes
 * each get a toast, or in one case a dialog leading to the result query screen.
 */
package com.galmeto.kk.account.appeal;

import android.app.Activity;
import android.content.Context;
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
import com.galmeto.kk.http.GetAccountInfoRequest;
import com.galmeto.kk.struct.GetAccountInfo;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CaptchaGenerator;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 申述填选id
 */

public class AppealIdActivity extends BaseActivity implements View.OnClickListener {

    private EditInputLayout idLayout;
    private EditInputLayout codeLayout;
    private Button nextButton;
    private View rootView;
    private ImageView codeImage;
    /**
     * Shared generator; each createBitmap call supplies the image shown, and the typed code is
     * checked against its getCode.
     */
    private CaptchaGenerator captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_appeal_id);
        initViews();
        // Sets the button's first state before anything is typed; the watchers bound next fire
        // only on later edits.
        updateSubmitState();
        bindTextWatchers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code submitId uses; AppealPhoneActivity returns RESULT_OK only after
        // its own child screen did, so this closes the finished chain.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    private void initViews() {
        initTitleBar(getString(R.string.account_appeal_id_title));
        captcha = CaptchaGenerator.getInstance();
        rootView = findViewById(R.id.kk_rootview);
        rootView.setOnClickListener(this);

        idLayout = (EditInputLayout) findViewById(R.id.kk_id_edit);
        idLayout.getEditext().setSingleLine();
        // Up to ten digits, beyond int range but within the long that submitId parses the id into.
        idLayout.setMaxLength(10);
        idLayout.getEditext().setTextSize(16);
        idLayout.getEditext().setHint(R.string.account_appeal_id_hint);
        idLayout.getEditext().setInputType(InputType.TYPE_CLASS_NUMBER);

        codeLayout = (EditInputLayout) findViewById(R.id.kk_code_edit);
        codeLayout.setHint(getString(R.string.kk_find_pwd_phone_iamge_code_hint));
        codeLayout.getEditext().setTextSize(16);
        codeLayout.getEditext().setSingleLine();
        codeLayout.setMaxLength(4);
        // Strips anything but ASCII letters and digits as text is typed or pasted, and trims the
        // field to 4 characters.
        codeLayout.getEditext().addTextChangedListener(new PatternInputWatcher(codeLayout.getEditext(), "[^0-9a-zA-Z]", 4));
        codeImage = findViewById(R.id.kk_code_iamge);
        codeImage.setOnClickListener(this);
        codeImage.setImageBitmap(captcha.createBitmap());

        nextButton = findViewById(R.id.kk_next_btn);
        nextButton.setOnClickListener(this);

        findViewById(R.id.kk_appeal_result).setOnClickListener(this);
    }

    private LoadingProgressDialog loadingDialog;

    private void showLoading() {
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

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void bindTextWatchers() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        };
        idLayout.getEditext().addTextChangedListener(textWatcher);
        codeLayout.getEditext().addTextChangedListener(textWatcher);
    }

    private void showAlreadyDoneDialog() {
        // The positive button opens the result query screen.
        new CommonDialog.Builder(this).setMessageRes(R.string.account_appeal_already_done)
                .setPositiveButtonRes(R.string.account_appeal_query_i, (dialog) -> {
                    startActivity(new Intent(this, AppealResultQueryActivity.class));
                }).setNegativeButtonResNoListener(R.string.kk_think)
                .setCanceledOnTouchOutside(true)
                .build().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_appeal_result:
                startActivity(new Intent(this, AppealResultQueryActivity.class));
                break;
            case R.id.kk_code_iamge:
                // Tapping the image swaps in a new one.
                codeImage.setImageBitmap(captcha.createBitmap());
                break;
            case R.id.kk_next_btn:
                // A wrong captcha never reaches the server; clearing the field and redrawing the
                // image means the next try needs the new image's code.
                if (!isCodeCorrect()) {
                    CommonUtil.showToast(getString(R.string.kk_find_pwd_phone_iamge_code_error_tip));
                    codeLayout.getEditext().setText(null);
                    codeImage.setImageBitmap(captcha.createBitmap());
                    return;
                }
                submitId();
                break;
            case R.id.kk_rootview:
                CommonUtil.hideSoftInputForActivity((Context) this);
                break;
        }
    }

    private void submitId() {
        showLoading();
        TaskQueue.getInstance()
                .add(new GetAccountInfoRequest(this, new ResultCallback<GenericParser<GetAccountInfo>>() {
                    @Override
                    public void onResult(GenericParser<GetAccountInfo> response) throws Exception {
                        hideLoading();
                        // Redrawn after every reply, whatever the outcome, so a new code must be
                        // typed before the next request.
                        codeImage.setImageBitmap(captcha.createBitmap());

                        // Each listed failure code shows its own message; 5101010604 alone opens
                        // the dialog, and any other failure shows nothing.
                        if (response.isSuccess()) {
                            Intent intent = new Intent(AppealIdActivity.this, AppealPhoneActivity.class);
                            // The id goes on as a long; the phone step forwards it to
                            // AppealProcessActivity.
                            intent.putExtra("appeal_userid", Long.parseLong(idLayout.getText()));
                            startActivityForResult(intent, 3);
                        } else if (response.getCode() == 5101010602L) {
                            CommonUtil.showToast(getString(R.string.kk_find_pwd_verfiy_id_none));
                        } else if (response.getCode() == 5101010603L) {
                            CommonUtil.showToast(getString(R.string.account_appeal_id_forbid));
                        } else if (response.getCode() == 5101010604L) {
                            showAlreadyDoneDialog();
                        } else if (response.getCode() == 5101010605L) {
                            CommonUtil.showToast(getString(R.string.account_appeal_duplicate));
                        }
                    }
                }, idLayout.getText(), 2));
    }

    private boolean isCodeCorrect() {
        // Compared ignoring case, so "ab3D" matches "AB3d".
        return codeLayout.getText().equalsIgnoreCase(captcha.getCode());
    }

    private void updateSubmitState() {
        // Both fields must be non-empty; neither length nor captcha correctness is checked here.
        boolean enable = !TextUtils.isEmpty(idLayout.getText()) && !TextUtils.isEmpty(codeLayout.getText());
        nextButton.setEnabled(enable);
    }

    /**
     * Cleans an EditText as it changes: characters matching the pattern are removed in
     * onTextChanged, and text beyond maxLength is cut in afterTextChanged.
     */
    class PatternInputWatcher implements TextWatcher {
        private Pattern pattern;
        private EditText editText;
        /**
         * 0 or less turns off the length cut.
         */
        private int maxLength = 0;
        /**
         * Length after the latest change, set in onTextChanged and read in afterTextChanged.
         */
        private int newLength = 0;

        public PatternInputWatcher(EditText editText, String filterStr, int maxLength) {
            if (!TextUtils.isEmpty(filterStr)) {
                pattern = Pattern.compile(filterStr);
            }
            this.maxLength = maxLength;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Overwritten below whenever editText is set; before + count is kept only without one.
            newLength = before + count;
            if (editText != null) {
                String text = editText.getText().toString();
                String filterStr = filterText(text);
                // setText re-enters this watcher; on that nested pass the text already equals its
                // filtered form, so no further setText happens and the recursion stops.
                if (!text.equals(filterStr)) {
                    editText.setText(filterStr);
                }
                // Keeps the cursor at the end after a replacement.
                editText.setSelection(editText.length());
                newLength = editText.length();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example with maxLength 4: pasting "abcdef" leaves the cursor at 6, so delete(4, 6)
            // trims it to "abcd".
            if (maxLength > 0 && newLength > maxLength) {
                int editEnd = editText.getSelectionEnd();
                s.delete(maxLength, editEnd);
            }
            updateSubmitState();
        }

        public String filterText(String str) {
            // With a null or empty filter string no pattern is compiled and text passes unchanged.
            if (pattern != null) {
                Matcher matcher = pattern.matcher(str);
                str = matcher.replaceAll("");
            }
            return str;
        }
    }
}
