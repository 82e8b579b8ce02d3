/*
 * Unbinds the bank card once the user enters a code requested for their phone. On attach it either
 * requests a code with KeywordRequest or, when the activity reports an opening within the last
 * minute, only shows a notice and starts the countdown. The request starts the same 60-second
 * countdown only on a zero result code. A java.util.Timer ticks once a second on its own thread
 * and posts messages to CountdownHandler, which updates the resend button on the main thread.
 * onDestroy stops the timer and nulls the handler so that late ticks are dropped. Entering a code
 * enables the unbind button, and a successful PhoneReq pops back to the main page.
 */
package com.galmeto.kk.payee.bindBankCard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.PhoneReq;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.KeywordRequest;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UnbindCardFragment extends Fragment implements TextWatcher, View.OnClickListener {
    public static final String TAG = UnbindCardFragment.class.getSimpleName();
    private View rootView;
    private Button unbindButton;
    private EditInputLayout codeInput;
    private Button sendCodeButton;
    private String verifyCode;
    private String phoneNumber;
    private int countdown;
    private Timer timer;
    private TimerTask timerTask;
    private CountdownHandler timerHandler;
    private boolean isInOneMinute = false;
    private int totalSeconds = 60;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The verify phone from AppSettings wins when it is non-empty; otherwise the phone from
        // the stored user info is used.
        if (AppSettings.getInstance().getVerifyPhone().length() > 0) {
            phoneNumber = AppSettings.getInstance().getVerifyPhone();
        } else {
            phoneNumber = AppSettings.getInstance().getUserInfo().getPhoneNumber();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kk_frag_payee_unbind_card, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        // The phone is masked before it goes into the tip text.
        String fillPhone = CommonUtil.maskIdNumber(phoneNumber);
        String text = String.format(Locale.US, getString(R.string.kk_payee_unbind_card_tip), fillPhone);
        TextView tipText = rootView.findViewById(R.id.unbind_card_tip);
        tipText.setText(text);
        codeInput = rootView.findViewById(R.id.kk_verify_phone_code_in);
        // Codes are limited to six characters and entered with the numeric keyboard.
        codeInput.setMaxLength(6);
        codeInput.setHint(getString(R.string.kk_verify_phone_hint));
        sendCodeButton = rootView.findViewById(R.id.kk_verify_phone_code_button);
        sendCodeButton.setOnClickListener(this);
        unbindButton = rootView.findViewById(R.id.un_bind_card_btn);
        unbindButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        EditText edit = codeInput.getEditext();
        edit.addTextChangedListener(this);
        edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BindBankCardActivity activity = (BindBankCardActivity) getActivity();
        activity.setTitle(getString(R.string.kk_payee_unbind_card));
        // The handler must exist before startCountdown, because each tick reads timerHandler and
        // does nothing while it is null.
        timerHandler = new CountdownHandler(getContext(), this);
        // The flag is the activity's state from before this opening. A reopening within a minute
        // skips the request and only restarts the countdown.
        isInOneMinute = getArguments().getBoolean("is_in_1m");
        if(isInOneMinute) {
            CommonUtil.showToast(R.string.kk_phone_verify_minute_error);
            startCountdown(totalSeconds);
        } else {
            sendVerifyCode();
        }
    }



    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further ticks. Nulling timerHandler makes the task and
        // handleMessage ignore any tick already under way.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.un_bind_card_btn) {
            unbindCard();
        } else if (view.getId() == R.id.kk_verify_phone_code_button) {
            sendVerifyCode();
        } else if (view.getId() == R.id.un_bind_root) {
            CommonUtil.hideSoftInputForActivity(getContext());
        }
    }

    private void unbindCard() {
        // verifyCode holds the last non-empty input. Only success gives feedback, after which the
        // page pops to the main page, which then reloads the card info.
        TaskQueue.getInstance().add(new PhoneReq(getContext(), verifyCode, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(@NonNull SimpleParser response) throws Exception {
                if (response.isSuccess()) {
                    CommonUtil.showToast(getString(R.string.kk_payee_unbind_card_success));
                    finishUnbind();
                }
            }
        }));
    }

    private void sendVerifyCode() {
        TaskQueue.getInstance().add(new KeywordRequest(getContext(), (response) -> {
            long code = response.getCode();
            // Result code 0 starts the countdown, code 1220014 does nothing, and any other code
            // shows an error dialog whose callback closes the page.
            if (code == 0L) {
                startCountdown(totalSeconds);
                CommonUtil.showToast(getContext(), R.string.get_verify_code);
            } else if (code != 1220014L) {
                CommonUtil.showDialogWithCallback(getContext(),
                        getString(R.string.kk_dialog_error_tip),
                        dialog -> finishUnbind());
            }
        }, phoneNumber, 38));
    }

    private void finishUnbind() {
        CommonUtil.hideSoftInputForActivity(getContext());
        BindBankCardActivity activity = (BindBankCardActivity)getActivity();
        // Pops directly, so the back-button dialog is not shown.
        activity.popBackStack();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field disables the button but leaves the old verifyCode in place.
        if (editable.length() > 0) {
            unbindButton.setEnabled(true);
            unbindButton.setBackground(getResources().getDrawable(R.drawable.kk_sign_in_recycler_foot_take_bg));
            verifyCode = editable.toString();
        } else {
            unbindButton.setEnabled(false);
            unbindButton.setBackground(getResources().getDrawable(R.drawable.basic_solid_c5c5c5_radius_2_btn));
        }
    }

    private void startCountdown(int totalSeconds) {
        // countdown is shared with the timer thread, which decrements it. The first tick runs at
        // once, so with 60 the button first shows 59; message 2 follows on the 60th tick, about 59
        // seconds later.
        countdown = totalSeconds;
        // The timer runs as a daemon thread, and each call replaces the previous Timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        timer.schedule(createCountdownTask(), 0L, 1000L);
    }

    private TimerTask createCountdownTask() {
        // Cancelling the old task keeps two tasks from decrementing the same countdown.
        if (timerTask != null) {
            timerTask.cancel();
        }

        // Posts 1 with the remaining seconds on each tick, 2 once the countdown ends
        timerTask = new TimerTask() {
            @Override
            public void run() {
                --countdown;
                // Read once into a local, so a null set by onDestroy between the check and the
                // send is never used.
                CountdownHandler handler = timerHandler;
                if (handler == null) {
                    return;
                }
                if (countdown == 0) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    // The remaining seconds travel as a String in obj, which handleMessage casts
                    // back.
                    msg.obj = "" + countdown;
                    handler.sendMessage(msg);
                }

            }
        };
        return timerTask;
    }

    /**
     * Static, holding the fragment directly and the context weakly. Messages act only while the
     * context is alive and the fragment still holds a handler.
     */
    public static class CountdownHandler extends Handler {
        private WeakReference<Context> contextRef;
        private UnbindCardFragment fragment;

        public CountdownHandler(Context context, UnbindCardFragment fragment) {
            contextRef = new WeakReference(context);
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = (String) msg.obj;
            if (contextRef.get() != null && fragment.timerHandler != null) {
                switch (msg.what) {
                    case 1:
                        // Shows the seconds left followed by a suffix string, and blocks resending
                        // until the countdown ends.
                        fragment.sendCodeButton.setText(text+fragment.getString(R.string.verify_code_common));
                        fragment.sendCodeButton.setEnabled(false);
                        break;
                    case 2:
                        fragment.sendCodeButton.setText(R.string.again_verify_code);
                        fragment.sendCodeButton.setEnabled(true);
                        // Stops the timer once zero is reached, so the task does not keep ticking
                        // into negative counts.
                        fragment.timer.cancel();
                        break;
                }

            }
        }
    }
}
