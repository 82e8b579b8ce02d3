/*
 * Wraps an inflated button that requests a verification code for a phone number and then counts
 * down before another request is allowed. requestCode stores the seconds, phone number and type,
 * shows a loading dialog that cannot be cancelled and queues a KeywordRequest. On success the
 * CountDownTicker starts; it disables the button and updates its text each second until onFinish
 * enables it again. Clicking the button repeats requestCode with the stored values, so requestCode
 * must first have been called with a type other than -1 and a non-empty number. An optional
 * CountDownListener receives each tick and the finish.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.sns.req.KeywordRequest;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * 用户验证码获取倒计时按钮
 */
public class CountDownTimerButton extends LinearLayout implements View.OnClickListener {

    private static final String TAG = CountDownTimerButton.class.getSimpleName();
    private Context context;
    private Button button;
    /**
     * Defaults to 60 seconds; each requestCode call replaces it.
     */
    private long seconds = 60;
    /**
     * -1 means no request has been made yet, which stops onClick from sending one.
     */
    private int type = -1;
    private String phoneNumber;
    private LoadingProgressDialog loadingDialog;
    private CountDownTicker timer;

    private CountDownListener listener;


    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setCountDownTimerListener(CountDownListener l) {
        this.listener = l;
    }

    private void initView() {
        View root = LayoutInflater.from(context).inflate(R.layout.kk_count_dowm_timer_btn, this, true);
        button = (Button) root.findViewById(R.id.kk_count_down_timer_btn);
        button.setOnClickListener(this);
    }

    public void requestCode(final long seconds, String phoneNumber, final int type) {
        this.type = type;
        this.seconds = seconds;
        this.phoneNumber = phoneNumber;

        showLoading();
        // The ticker is built only once, so its duration comes from the seconds passed to the
        // first requestCode call; later successes restart that same ticker.
        if (timer == null) {
            timer = new CountDownTicker((seconds * 1000), 1000);
        }
        // The callback hides the loading dialog first. On success the countdown starts; certain
        // failure codes show a dialog, and others reset the button to its retry text and toast the
        // mapped error message. Any other failure code only hides the dialog.
        TaskQueue.getInstance().add(new KeywordRequest(context, result -> {
            hideLoading();
            if (result.isSuccess()) {
                timer.start();
                CommonUtil.showToast(R.string.get_verify_code);
            }else if (result.getCode() == 1440004) {
                CommonUtil.showSingleButtonDialog(context, context.getString(R.string.kk_forget_pwd_word_phone_same_none));
            } else if (result.getCode() == 1220014 || result.getCode() == 20001008) {
                button.setText(ResourceUtil.getFormattedString(R.string.again_verify_code));
                button.setEnabled(true);
                CommonUtil.showToast(ErrorMessages.getMessage(result.getCode()));
            }
        }, phoneNumber, type));
    }

    private void showLoading() {
        // The dialog is created once and reused; touch and back cannot cancel it, so it stays
        // until hideLoading runs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
            loadingDialog.setMessage(context.getString(R.string.kk_loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_count_down_timer_btn:
                // Before any requestCode call, type is -1 or the number is empty, so the click
                // does nothing.
                if (type != -1 && !TextUtils.isEmpty(phoneNumber)) {
                    requestCode(seconds, phoneNumber, type);
                }
                break;
        }
    }

    private class CountDownTicker extends CountDownTimer {

        public CountDownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.debug(TAG, "倒计时 == " + millisUntilFinished / 1000);
            // Rounds the remaining time to whole seconds and subtracts one; 59,980ms gives
            // round(59.98) - 1 = 59, and both the button text and the listener show that value.
            int time_string = (int) (Math.round(millisUntilFinished / 1000.0) - 1);;
            if (button != null) {
                button.setText(String.valueOf(time_string) + ResourceUtil.getFormattedString(R.string.verify_code_common));
                // The button stays disabled while ticks arrive; only onFinish or a retry failure
                // code enables it again.
                button.setEnabled(false);
            }
            if (listener != null) {
                listener.onTick(time_string);
            }
        }

        @Override
        public void onFinish() {
            Logger.debug(TAG, "倒计时 == Finish");
            if (button != null) {
                button.setText(ResourceUtil.getFormattedString(R.string.again_verify_code));
                button.setEnabled(true);
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * CountDownTimer.cancel stops the ticks without calling onFinish, so the button keeps its
     * disabled state and its last text.
     */
    public void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    public interface CountDownListener {
        void onTick(int leftTime);
        void onFinish();
    }
}
