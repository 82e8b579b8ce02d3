/*
 * Dialog that shows a title and/or message and up to three buttons. Text and listeners are set
 * before the dialog is created, and onCreate applies them once to the views. The dialog registers
 * itself with the ActivityContextWrapper for its context so that a context destroy clears the
 * button listeners. It unregisters on every dismiss. The Builder collects settings and maps
 * positive to the first button, negative to the third and neutral to the second.
 */
package com.galmeto.kkcommon.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.ActivityContextWrapper;

public class ThreeButtonDialog extends Dialog implements ActivityContextWrapper.DestroyListener {

    /**
     * A null text keeps the current text, but the listener is always replaced, including with
     * null.
     */
    public void setFirstButton(String text, View.OnClickListener listener) {
        if (text != null)
            text1 = text;
        listener1 = listener;
    }

    public void setThirdButton(String third, View.OnClickListener listener3) {
        if (third != null)
            text3 = third;
        this.listener3 = listener3;
    }

    public void setSecondButton(String second, View.OnClickListener listener2) {
        if (second != null)
            text2 = second;
        this.listener2 = listener2;
    }

    /**
     * Kept so that the dismiss handler can unregister from the same context it registered with.
     */
    private final Context context;

    public ThreeButtonDialog(Context context) {
        super(context, R.style.Theme_KKDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        // Registers this dialog for destroy callbacks only when the provided wrapper is not
        // already destroyed.
        ActivityContextWrapper.attachInjector(context, d -> {
            if (!(d.isDestroyed()))
                d.addDestroyCallback(this);
        });
        // Installs the wrapping dismiss handler with no caller listener, so unregistering happens
        // even when no one sets a listener.
        setOnDismissListener(null);
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // Any caller's listener is wrapped, so setting one never removes the unregistration from
        // the destroy callbacks.
        super.setOnDismissListener(di -> {
            if (listener != null)
                listener.onDismiss(di);
            ActivityContextWrapper.attachInjector(context, d -> d.removeDestroyCallback(this));
        });
    }

    private TextView titleView;
    private TextView messageView;
    private CharSequence titleText;
    private CharSequence messageText;

    private TextView button1;
    private View.OnClickListener listener1;
    private String text1;

    private TextView button3;
    private View.OnClickListener listener3;
    private String text3;

    private TextView button2;
    private View.OnClickListener listener2;
    private String text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are filled only here, so texts set after the dialog has been created are not
        // shown.
        setContentView(R.layout.kk_dialog_3_button);
        bindViews();
        bindClicks();
        updateViews();
    }

    private void bindClicks() {
        // Each button dismisses before calling its listener; after onContextDestroy the listeners
        // are null and a click only dismisses.
        button1.setOnClickListener(v -> {
            dismiss();
            if (listener1 != null)
                listener1.onClick(v);
        });

        button3.setOnClickListener(v -> {
            dismiss();
            if (listener3 != null)
                listener3.onClick(v);
        });

        button2.setOnClickListener(v -> {
            dismiss();
            if (listener2 != null)
                listener2.onClick(v);
        });
    }

    private void bindViews() {
        button1 = findViewById(R.id.button_first);
        button2 = findViewById(R.id.button_second);
        button3 = findViewById(R.id.button_third);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
    }

    @Override
    public void onContextDestroy() {
        listener1 = null;
        listener3 = null;
        listener2 = null;
    }

    private void updateViews() {
        // With a title, the message goes into the message view and is made visible; without a
        // title, the message text is put into the title view.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            if (!TextUtils.isEmpty(messageText)) {
                messageView.setText(messageText);
                messageView.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(messageText)) {
            titleView.setText(messageText);
        }

        // A button's text and visibility are set only when it has text; otherwise the button is
        // left as the layout defines it.
        if (!TextUtils.isEmpty(text1)) {
            button1.setText(text1);
            button1.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(text3)) {
            button3.setText(text3);
            button3.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(text2)) {
            button2.setText(text2);
            button2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects settings and applies them in create(), which returns the dialog without showing it.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;

        private String positiveText;
        private View.OnClickListener positiveListener;

        private String negativeText;
        private View.OnClickListener negativeListener;

        private String neutralText;
        private View.OnClickListener neutralListener;

        /**
         * Not cancelable unless set, since create() always applies this value.
         */
        private boolean cancelable = false;
        /**
         * Null leaves the dialog's own setting, which the constructor sets to false.
         */
        private Boolean cancelOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveText, View.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonRes(int resId, View.OnClickListener listener) {
            return setPositiveButton(ResourceUtil.getStringRes(resId), listener);
        }

        public Builder setNegativeButton(String negativeText, View.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralText, View.OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNegativeButtonRes(int resId, View.OnClickListener listener) {
            return setNeutralButton(ResourceUtil.getStringRes(resId), listener);
        }

        public ThreeButtonDialog create() {
            ThreeButtonDialog dialog = new ThreeButtonDialog(context);
            dialog.titleText = title;
            dialog.messageText = message;
            // Positive maps to the first button, negative to the third and neutral to the second.
            dialog.setFirstButton(positiveText, positiveListener);
            dialog.setThirdButton(negativeText, negativeListener);
            dialog.setSecondButton(neutralText, neutralListener);
            dialog.setCancelable(cancelable);
            if (cancelOnTouchOutside != null)
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            return dialog;
        }

        /**
         * Negative button text from a string resource with no listener, so clicking it only
         * dismisses.
         */
        public Builder setNegativeText(int logout) {
            return setNegativeButton(ResourceUtil.getStringRes(logout), null);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(Boolean cancel) {
            this.cancelOnTouchOutside = cancel;
            return this;
        }
    }
}
