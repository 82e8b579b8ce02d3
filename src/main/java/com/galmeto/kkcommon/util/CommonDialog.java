/*
 * Shows a themed confirmation dialog with up to three buttons, a title, an optional message and an
 * optional check row, and ties the dialog's lifetime to the activity context it was built with.
 * The Builder collects texts and listeners, and build copies them into a new dialog along with a
 * show callback that applies the cancel settings. On first show, onCreate inflates the layout,
 * looks up views, binds click handlers and fills in texts, in that order. The dialog registers
 * itself as a destroy listener when it is constructed and on every start, and its dismiss wrapper
 * unregisters it. When the context is destroyed, the dialog dismisses itself and drops its click
 * listeners.
 */
package com.galmeto.kkcommon.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.ActivityContextWrapper;

/**
 * 自定义dialog提示框
 */
public class CommonDialog extends Dialog implements ActivityContextWrapper.DestroyListener {
    /**
     * Kept so the ActivityContextWrapper can be reached to register and unregister the destroy
     * callback across show and dismiss cycles.
     */
    private final Context context;
    private CharSequence titleText;
    private String okText;
    private String cancelText;
    private String neutralText;
    private TextView titleView;
    private DialogClickListener okListener;
    private DialogClickListener cancelListener;
    private DialogClickListener neutralListener;
    private TextView okButton;
    private TextView cancelButton;
    private TextView neutralButton;
    private boolean hideCancel;
    /**
     * Extra handlers run after the matching primary handler on the same click, so two parties can
     * react to one button without replacing each other.
     */
    private DialogClickListener okExtraListener;
    private DialogClickListener cancelExtraListener;
    private DialogClickListener neutralExtraListener;
    /**
     * When true, each button click dismisses the dialog before any handler runs; the Builder
     * passes true unless told otherwise.
     */
    private boolean dismissOnClick;
    private CharSequence messageText;
    private TextView messageView;
    /**
     * Found only when checkText is non-empty, so a null value means the check row is hidden and no
     * toggle is bound.
     */
    private ImageView checkIcon;
    private String checkText;
    /**
     * State of the check row, flipped on each tap of checkLayout and read by updateCheckIcon.
     */
    Boolean checked = false;
    private View checkLayout;
    /**
     * Run at most once, from onContextDestroy, and then cleared.
     */
    ActionCallback lifecycleCallback;
    /**
     * Invoked at the end of onCreate, after the default outside-touch setting, so whatever it sets
     * overrides that default.
     */
    ValueConsumer<Dialog> showCallback;

    public void setLifecycleCallback(ActionCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    /**
     * A null text keeps the previous okText, but the listener is always replaced, so passing a
     * null listener removes an earlier handler.
     */
    public void setOkButton(String text, DialogClickListener listener) {
        if (text != null) {
            okText = text;
        }
        this.okListener = listener;
    }

    public void setCancelButton(String text, DialogClickListener listener) {
        if (text != null) {
            cancelText = text;
        }
        this.cancelListener = listener;
    }

    public void setNeutralButton(String text, DialogClickListener listener) {
        if (text != null) {
            neutralText = text;
        }
        this.neutralListener = listener;
    }

    public void setOkExtraListener(DialogClickListener okExtraListener) {
        this.okExtraListener = okExtraListener;
    }

    public void setCancelExtraListener(DialogClickListener cancelExtraListener) {
        this.cancelExtraListener = cancelExtraListener;
    }

    public void setNeutralExtraListener(DialogClickListener neutralExtraListener) {
        this.neutralExtraListener = neutralExtraListener;
    }

    public CommonDialog(Context context) {
        super(context, R.style.Theme_KKDialog);
        this.context = context;
        // Registers only while the wrapper reports the activity as not destroyed.
        ActivityContextWrapper.attachInjector(this.context, activityContextWrapper -> {
            if (!activityContextWrapper.isDestroyed()) {
                activityContextWrapper.addDestroyCallback(this);
            }
        });
        // install the dismiss wrapper that unregisters the destroy callback
        setOnDismissListener(null);
    }

    /**
     * Every listener, including null, is wrapped so that dismissal always removes this dialog from
     * the context's destroy callbacks; the caller's listener runs first, then the unregistration.
     */
    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss(dialog);
            }
            ActivityContextWrapper.attachInjector(context, activityContextWrapper -> {
                activityContextWrapper.removeDestroyCallback(this);
            });
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_dialog);
        // Outside-touch cancel defaults to off here; the Builder's show callback, invoked last in
        // onCreate, may change it.
        setCanceledOnTouchOutside(false);
        // findViews must run before bindListeners, because it sets checkIcon and checkLayout,
        // which the binding checks and uses. It must also run before updateTexts, which writes
        // into the views it finds.
        findViews();
        bindListeners();
        updateTexts();
        if (showCallback != null) {
            showCallback.accept(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // register again on every show, since dismissing unregisters the destroy callback
        ActivityContextWrapper.attachInjector(context, activityContextWrapper -> {
            if (!activityContextWrapper.isDestroyed()) {
                // Removing before adding keeps a single registration even when the dialog is shown
                // again without an intervening dismiss.
                activityContextWrapper.removeDestroyCallback(this);
                activityContextWrapper.addDestroyCallback(this);
            }
        });
    }

    public void setShowCallback(ValueConsumer<Dialog> showCallback) {
        this.showCallback = showCallback;
    }

    private void bindListeners() {
        // Order on each button: dismiss if configured, then the primary handler, then the extra
        // handler. Each handler receives this dialog, so it can read its state or dismiss it
        // itself.
        okButton.setOnClickListener(view -> {
            if (dismissOnClick) {
                dismiss();
            }
            if (okListener != null) {
                okListener.onClick(CommonDialog.this);
            }
            if (okExtraListener != null) {
                okExtraListener.onClick(CommonDialog.this);
            }
        });
        cancelButton.setOnClickListener(view -> {
            if (dismissOnClick) {
                dismiss();
            }
            if (cancelListener != null) {
                cancelListener.onClick(CommonDialog.this);
            }
            if (cancelExtraListener != null) {
                cancelExtraListener.onClick(CommonDialog.this);
            }
        });
        neutralButton.setOnClickListener(view -> {
            if (dismissOnClick) {
                dismiss();
            }
            if (neutralListener != null) {
                neutralListener.onClick(CommonDialog.this);
            }
            if (neutralExtraListener != null) {
                neutralExtraListener.onClick(CommonDialog.this);
            }
        });
        // The check row is bound only when findViews found the icon; the icon is drawn once with
        // the starting state before any tap can toggle it.
        if (checkIcon != null) {
            updateCheckIcon();
            checkLayout.setOnClickListener(view -> {
                checked = !checked;
                updateCheckIcon();
            });
        }
    }

    private void updateCheckIcon() {
        // The selected state shows the checkbox drawable; the unselected state sets a transparent
        // color resource, so the icon keeps its space but shows nothing.
        checkIcon.setImageResource(checked ? R.drawable.kk_checkbox_select : R.color.transparent);
    }

    private void findViews() {
        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        neutralButton = findViewById(R.id.warning);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        checkLayout = findViewById(R.id.check_layout);
        // A null or empty checkText hides the whole check row; otherwise the row is shown with
        // that text and its icon is looked up.
        if (TextUtils.isEmpty(checkText)) {
            checkLayout.setVisibility(View.GONE);
        } else {
            checkLayout.setVisibility(View.VISIBLE);
            TextView checkInfo = checkLayout.findViewById(R.id.check_info);
            checkInfo.setText(checkText);
            checkIcon = checkLayout.findViewById(R.id.check_icon);
        }
    }

    @Override
    public void onContextDestroy() {
        // Only a showing dialog is dismissed; dismissal also runs the wrapper from
        // setOnDismissListener, which removes this destroy callback.
        if (isShowing()) {
            dismiss();
        }
        // With the listeners nulled, any click that arrives after the context is destroyed finds
        // nothing to call.
        okListener = null;
        cancelListener = null;
        neutralListener = null;
        okExtraListener = null;
        neutralExtraListener = null;
        cancelExtraListener = null;
        System.out.println("KKDialog destroy by activity destroy");
        if (lifecycleCallback != null) {
            // Clearing after perform makes the lifecycle callback fire at most once, even if
            // destroy is reported again.
            lifecycleCallback.perform();
            lifecycleCallback = null;
        }
    }

    private void updateTexts() {
        // With a title, the title goes in the title view and a non-empty message goes in the
        // message view, which is made visible. Without a title, the message alone is shown in the
        // title view, and the message view keeps its layout visibility.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            if (!TextUtils.isEmpty(messageText)) {
                messageView.setText(messageText);
                messageView.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(messageText)) {
            titleView.setText(messageText);
        }
        // Each button gets its text and becomes visible only when that text is non-empty;
        // otherwise its visibility comes from the layout.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            neutralButton.setText(neutralText);
            neutralButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects settings with defaults (not cancelable, dismiss on click, cancel button shown) and
     * applies them in build; nothing reaches a dialog before that call.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private String positiveText;
        private DialogClickListener positiveListener;
        private DialogClickListener positiveExtraListener;
        private String negativeText;
        private DialogClickListener negativeListener;
        private DialogClickListener cancelExtraListener;
        private String neutralText;
        private DialogClickListener neutralListener;
        private DialogClickListener neutralExtraListener;
        /**
         * Applied through the show callback, so a dialog from this Builder is not cancelable
         * unless setCancelable(true) is called.
         */
        private boolean cancelable = false;
        /**
         * Null means the dialog keeps the false value set in onCreate.
         */
        private Boolean canceledOnTouchOutside;
        private boolean dismissOnClick = true;
        private boolean hideCancel = false;
        private String checkText;
        private Boolean checked;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence text) {
            title = text;
            return this;
        }

        /**
         * The Res setters resolve string resources through ResourceUtil at call time and forward
         * the result to the text setters.
         */
        public Builder setTitleRes(int res) {
            return setTitle(ResourceUtil.getStringRes(res));
        }

        public Builder setMessage(CharSequence text) {
            message = text;
            return this;
        }

        public Builder setMessageRes(int res) {
            return setMessage(ResourceUtil.getStringRes(res));
        }

        public Builder setMessage(int res) {
            return setMessageRes(res);
        }

        public Builder setPositiveButton(String text, DialogClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonResNoListener(int res) {
            return setPositiveButton(ResourceUtil.getStringRes(res), null);
        }

        public Builder setPositiveButtonRes(int res, DialogClickListener listener) {
            return setPositiveButton(ResourceUtil.getStringRes(res), listener);
        }

        public Builder setPositiveButton(int res, DialogClickListener listener) {
            return setPositiveButtonRes(res, listener);
        }

        public Builder setPositiveExtraListener(DialogClickListener positiveExtraListener) {
            this.positiveExtraListener = positiveExtraListener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelExtraListener(DialogClickListener cancelExtraListener) {
            this.cancelExtraListener = cancelExtraListener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public Builder setCancelListener(DialogClickListener listener) {
            return setCancelButton(listener);
        }

        /**
         * Sets the negative button to the library's cancel string with the given listener;
         * setCancelListener is an alias for it.
         */
        public Builder setCancelButton(DialogClickListener listener) {
            return setNegativeButtonRes(R.string.kk_cancel, listener);
        }

        public Builder setNegativeButtonRes(int res, DialogClickListener listener) {
            return setNegativeButton(ResourceUtil.getStringRes(res), listener);
        }

        public Builder setNeutralButtonRes(int res, DialogClickListener listener) {
            return setNeutralButton(ResourceUtil.getStringRes(res), listener);
        }

        public Builder setNegativeButtonResNoListener(int res) {
            return setNegativeButton(ResourceUtil.getStringRes(res), null);
        }

        public Builder setNegativeButton(int res) {
            return setNegativeButtonResNoListener(res);
        }

        public Builder setNegativeButtonText(String text) {
            return setNegativeButton(text, null);
        }

        public Builder setCancelHidden() {
            hideCancel = true;
            return this;
        }

        /**
         * @param cancelable same as {@link Dialog#setCancelable(boolean)}
         */
        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * @param canceledOnTouchOutside same as {@link Dialog#setCanceledOnTouchOutside(boolean)}
         */
        public Builder setCanceledOnTouchOutside(Boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public CommonDialog create() {
            return build();
        }

        /**
         * Each call constructs a new CommonDialog, so one Builder can produce several independent
         * dialogs. Button texts pass through setOkButton and its siblings, so a null text leaves
         * that button's text unset.
         */
        public CommonDialog build() {
            CommonDialog commonDialog = new CommonDialog(context);
            commonDialog.titleText = title;
            commonDialog.messageText = message;
            commonDialog.checkText = checkText;
            commonDialog.checked = checked;
            commonDialog.setOkButton(positiveText, positiveListener);
            commonDialog.setCancelButton(negativeText, negativeListener);
            commonDialog.setNeutralButton(neutralText, neutralListener);
            commonDialog.setOkExtraListener(positiveExtraListener);
            commonDialog.setCancelExtraListener(cancelExtraListener);
            commonDialog.setNeutralExtraListener(neutralExtraListener);
            commonDialog.hideCancel = hideCancel;
            commonDialog.dismissOnClick = dismissOnClick;
            // Deferred to onCreate, because the outside-touch default set there would otherwise
            // overwrite a value set here.
            commonDialog.setShowCallback(dialog -> {
                dialog.setCancelable(cancelable);
                if (canceledOnTouchOutside != null) {
                    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                }
            });
            return commonDialog;
        }
    }

    /**
     * Receives the dialog that was clicked, so handlers can act on it without holding their own
     * reference.
     */
    public interface DialogClickListener {
        void onClick(CommonDialog dialog);
    }
}
