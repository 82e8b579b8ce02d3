/*
 * Shows a modal dialog in which the user enters a new password. The Next button is enabled only
 * for 6 to 16 characters, a strength bar follows each edit, and a toggle shows or hides the text.
 * Submitting checks the network, the login and the password before queuing a CheckPasswordReq and
 * switching to the loading view. When AppSettings says a password is mandatory, the close button
 * is hidden, the dialog cannot be cancelled, and the back key needs two presses within two
 * seconds, the second of which exits the app and kills the process. show must run first, because
 * it builds the views that showForm and showLoading use.
 */
package com.galmeto.kk.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.R;
import com.galmeto.kk.http.CheckPasswordReq;
import com.galmeto.kk.util.PasswordStrength;
import com.galmeto.kk.widget.StrengthLayout;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;

public class PasswordSetDialog {

    private Context context;

    private TextView titleView;

    private TextView subtitleView;

    private Button nextButton;

    private EditText passwordEdit;

    private Button showPasswordButton;

    private View loadingView;

    private View backView;

    /**
     * True while the text is masked; each press of the show button flips it.
     */
    private boolean passwordHidden = true;

    private Dialog dialog;
    private View layoutView;

    private View buttonLayout;

    private InputMethodManager inputMethodManager;

    private ImageView closeButton;
    /**
     * Starts at 0, so the first back press is always more than two seconds after it and only shows
     * the toast.
     */
    private long lastBackPressTime = 0;

    private boolean forced = false;

    /**
     * Message codes for the handler: 1 opens the soft keyboard and 2 kills the process.
     */
    private final int restartMsg = 1;
    private final int killMsg = 2;

    private StrengthLayout strengthLayout;

    private OnCloseListener closeListener;

    /**
     * A Handler made without a Looper binds to the creating thread's Looper, so the dialog must be
     * built on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case restartMsg:
                    CommonUtil.toggleSoftInputWithAppContext(context);
                    break;
                case killMsg:
                    // Sent 200 ms after exitApp, which gives the app time to start closing before
                    // the process ends.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
        }

    };

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            boolean isTryAgain = false;
            // When a password is not mandatory, this returns false and the back key gets its
            // default handling. Returning true consumes the key.
            if (AppSettings.getInstance().mustSetPassword()) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (!AppSettings.getInstance().mustSetPassword()) {
                        isTryAgain = true;
                    } else {
                        // A second back press within two seconds quits the app
                        long now = System.currentTimeMillis();
                        // Example: a press at 10000 ms shows the toast and stores 10000. A press
                        // at 11500 is 1500 ms later, so it quits. A press at 12500 instead shows
                        // the toast again and restarts the window.
                        if (now - lastBackPressTime >= 2000) {
                            CommonUtil.showToast(context,
                                    context.getString(R.string.quit_again_toast));
                            lastBackPressTime = now;
                            isTryAgain = true;
                        } else {
                            dismiss();
                            MeshowApp.getApp().exitApp();
                            handler.sendEmptyMessageDelayed(killMsg, 200);
                        }
                    }
                }
            }
            return isTryAgain;
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onClick(View arg0) {
            submit();
        }
    };

    public PasswordSetDialog(Context context, boolean forced) {
        this.context = context;
        this.forced = forced;
    }

    @SuppressLint("InflateParams")
    public void show() {
        // Each call builds a new dialog and a new set of views. A touch outside never cancels the
        // dialog; whether back cancels it is decided in initViews.
        dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(false);
        layoutView = LayoutInflater.from(context).inflate(
                R.layout.kk_password_set_window, null);
        initViews(layoutView);
        dialog.setContentView(layoutView);
        dialog.show();
    }

    private void initViews(View layoutView) {
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        titleView = (TextView) layoutView.findViewById(R.id.title);
        subtitleView = (TextView) layoutView.findViewById(R.id.text);
        nextButton = (Button) layoutView.findViewById(R.id.next_btn);
        passwordEdit = (EditText) layoutView.findViewById(R.id.password_edit);
        showPasswordButton = (Button) layoutView.findViewById(R.id.is_show_password);
        loadingView = layoutView.findViewById(R.id.loading_view);
        backView = layoutView.findViewById(R.id.back_view);
        buttonLayout = layoutView.findViewById(R.id.btn_layout);

        showForm();
        // Next starts disabled because the field is empty, and only the text watcher enables it.
        nextButton.setEnabled(false);

        dialog.setOnKeyListener(keyListener);

        titleView.setText(R.string.kk_title_set_password);

        nextButton.setOnClickListener(nextClickListener);

        strengthLayout = (StrengthLayout) layoutView.findViewById(R.id.strength_layout);

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 5 characters disable Next, 6 through 16 enable it, and 17 disable it
                // again.
                if (passwordEdit.getText().length() < 6) {
                    nextButton.setEnabled(false);
                } else if (passwordEdit.getText().length() > 16) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }

                String pwd = s.toString();
                if (TextUtils.isEmpty(pwd)) {
                    // -1 is passed for an empty field instead of asking PasswordStrength to rate
                    // it.
                    strengthLayout.setStrength((byte) -1);
                } else {
                    byte strength = PasswordStrength.getStrength(pwd);
                    strengthLayout.setStrength(strength);
                }
            }
        });

        showPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (passwordHidden) {
                    passwordHidden = false;
                    showPasswordButton
                            .setBackgroundResource(R.drawable.kk_enroll_hide_btn);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else {
                    passwordHidden = true;
                    showPasswordButton
                            .setBackgroundResource(R.drawable.kk_enroll_show_btn);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                // Moves the cursor back to the end after the input type changes, so typing
                // continues after the existing text.
                if (passwordEdit.getText() != null) {
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            }
        });

        closeButton = (ImageView) layoutView.findViewById(R.id.close_btn);
        // Checked only when the dialog is built, so a change in AppSettings afterwards does not
        // show or hide the button.
        if (AppSettings.getInstance().mustSetPassword()) {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        // Must come after the visibility check above, so back can cancel the dialog exactly when
        // the close button is visible.
        dialog.setCancelable(closeButton.getVisibility() == View.VISIBLE);
        passwordEdit.requestFocus();
        // Sent with a 100 ms delay so the dialog is on screen before the keyboard toggle runs.
        handler.sendEmptyMessageDelayed(restartMsg, 100);
    }

    public void showForm() {
        loadingView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the back view and buttons, so the dialog does
     * not shrink while loading.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);

        if (layoutView != null) {
            CommonUtil.hideSoftInput(context, passwordEdit);
        }
    }

    /**
     * Does nothing if show was never called or the dialog is already gone, so it can be called
     * more than once.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            CommonUtil.hideSoftInput(context, passwordEdit);
            dialog.dismiss();
        }
    }

    private void submit() {
        final String password = passwordEdit.getText().toString();

        CommonUtil.hideSoftInput(context, passwordEdit);
        // A network type of 0 is treated as no connection; only a toast is shown and nothing is
        // sent.
        if (CommonUtil.getNetworkType(context) == 0) {
            CommonUtil.showToast(context, R.string.kk_error_no_network);
        } else {
            if (AppSettings.getInstance().getLoginInfo() == null) {
                CommonUtil.showToast(context, R.string.kk_login_not_yet);
                return;
            } else if (CommonUtil.checkPasswordValid(password, context)) {
                // The loading view appears only after the request is queued. Nothing in this class
                // switches back to the form, so callers use showForm for that.
                TaskQueue.getInstance().add(new CheckPasswordReq(context, password));
                showLoading();
            }
        }
    }

    /**
     * Called only from the close button, after the dialog is dismissed; back presses and
     * cancellation do not call it.
     */
    public interface OnCloseListener {
        void onClose();
    }

}
