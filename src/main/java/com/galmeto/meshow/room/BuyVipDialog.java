/*
 * Builds a confirmation-style dialog on a LoadingDialog. The nested builder collects title,
 * message, button texts, colors, listeners and an optional checkbox, image and extra text.
 * create() then inflates one layout, hides each part whose value is empty, and wires the click,
 * cancel and dismiss callbacks. The builder keeps the dialog it created, so its isShowing() and
 * dismiss() act on the latest create() result and do nothing before one exists. Message margins
 * and centering are set in a posted step because they depend on the rendered line count.
 */
package com.galmeto.meshow.room;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.ImageFetcher;
import com.galmeto.kkcommon.widget.LoadingDialog;

public class BuyVipDialog extends Dialog {

    /**
     * Ignores the argument and always passes false, so a touch outside never cancels this dialog
     * type.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

    protected BuyVipDialog() {
        super(null);
    }

    /**
     * Mutable builder whose setters return this for chaining. Fields that are never set keep the
     * defaults below, so create() hides any part whose text stays empty.
     */
    public static class BuyVipDialogBuilder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private SpannableStringBuilder spannableMessage;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private boolean cancelable = true;
        /**
         * Mirrors the checkbox: create() applies it as the initial state, and the change listener
         * writes each user toggle back here.
         */
        private boolean checked = false;
        private String checkBoxText;
        private boolean checkBoxVisible = false;
        /**
         * The dialog from the latest create(). It is null until create() runs, which is why
         * isShowing() and dismiss() check it first.
         */
        private LoadingDialog dialog;
        //the color of the text on positive button
        private int positiveColor = R.color.kk_standard_pink;
        /**
         * Color resource for the negative button text, applied in create() the same way as
         * positiveColor.
         */
        private int negativeColor = R.color.kk_room_text_gray;
        private int appendingIcon;
        private SpannableStringBuilder appendingText;
        private String imageUrl;
        private ImageFetcher imageLoader;

        public BuyVipDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Resolves the string at once, so with a null context the title stays unchanged, and
         * create() hides the title view if it is still empty.
         */
        public BuyVipDialogBuilder setTitle(int titleId) {
            if (context != null) {
                this.title = context.getString(titleId);
            }
            return this;
        }

        public BuyVipDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The text is replaced only for a positive resource id; with 0 the earlier text is kept.
         * The listener is always replaced, even by null.
         */
        public BuyVipDialogBuilder setPositiveButton(int textId, OnClickListener listener) {
            if (context != null && textId > 0) {
                this.positiveText = context.getString(textId);
            }
            this.positiveListener = listener;
            return this;
        }

        public BuyVipDialogBuilder setNegativeButton(int textId, OnClickListener listener) {
            if (context != null && textId > 0) {
                this.negativeText = context.getString(textId);
            }
            this.negativeListener = listener;
            return this;
        }

        /**
         * Unboxed into the primitive field, so passing null throws a NullPointerException.
         */
        public BuyVipDialogBuilder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * Dismisses the current dialog if there is one and drops the image fetcher; the builder
         * can still run create() again.
         */
        public void dismiss() {
            if (dialog != null)
                dialog.dismiss();

            if (imageLoader != null) {
                imageLoader = null;
            }

        }

        @SuppressLint("InflateParams")
        public LoadingDialog create() {
            // Each call makes a new dialog and overwrites the stored one, so an earlier dialog is
            // no longer reached by isShowing() or dismiss().
            dialog = new LoadingDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.kk_room_buy_vip_dialog, null);

            final TextView titleText = (TextView) layout.findViewById(R.id.title);
            final TextView messageText = (TextView) layout.findViewById(R.id.text);
            final Button positiveButton = (Button) layout.findViewById(R.id.positive_button);
            final Button negativeButton = (Button) layout.findViewById(R.id.negative_button);
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
            final ImageView appendingImage = (ImageView) layout.findViewById(R.id.appending_image);
            final TextView appendingTextText = (TextView) layout.findViewById(R.id.appending_text);
            final LinearLayout buttonLayout = (LinearLayout) layout.findViewById(R.id.line_button_layout);

            // set checkbox visible and state
            if (checkBoxVisible) {
                checkBox.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(checkBoxText)) {
                    checkBox.setText(checkBoxText);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // Applied even when the checkbox is hidden, so the stored state carries over
            // unchanged.
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked = isChecked;
                }
            });

            // set title
            if (TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(title);
            }

            // set text
            if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(spannableMessage)) {
                if (!TextUtils.isEmpty(spannableMessage)) {
                    messageText.setText(spannableMessage);
                } else {
                    messageText.setText(message);
                }

                // Posted so it runs after layout, when getLineCount() reflects the wrapped text;
                // read earlier, the count would not yet be known.
                messageText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a title the message is the top element and gets its own margins:
                        // 15dp at the sides, 25dp above and 13dp below, leaving room for the
                        // checkbox.
                        if (TextUtils.isEmpty(title)) {
                            int heightPadding = CommonUtil.dpToPx(context, 25);
                            int bottomPadding = CommonUtil.dpToPx(context, 13);
                            int widthPadding = CommonUtil.dpToPx(context, 15);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(widthPadding, heightPadding, widthPadding, bottomPadding);
                            messageText.setLayoutParams(layoutParams);
                            
                            // 无勾选框时上下边距一致，单行文本居中
                            if (checkBox.getVisibility() == View.GONE) {
                                // The params object was already applied once. It is edited in
                                // place and applied again below, so the view picks up the even
                                // margins and any centering gravity.
                                layoutParams.setMargins(widthPadding, heightPadding, widthPadding, heightPadding); // 上下边距保持均匀
                                if (messageText.getLineCount() == 1) {
                                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                                messageText.setLayoutParams(layoutParams);
                            }
                        } else {
                            // 单行纯文本居中
                            if (messageText.getLineCount() == 1
                                    && checkBox.getVisibility() == View.GONE) {
                                // Uses the TextView's own gravity instead of layout params, which
                                // centers the text inside the view.
                                messageText.setGravity(Gravity.CENTER_HORIZONTAL);
                            }
                        }
                    }
                });
            }

            // set positive button
            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                buttonLayout.setVisibility(View.VISIBLE);
            }
            positiveButton.setTextColor(context.getResources().getColor(positiveColor));

            // set negative button
            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                buttonLayout.setVisibility(View.VISIBLE);
            }

            // set appending image
            if (TextUtils.isEmpty(imageUrl)) {
                appendingImage.setVisibility(View.GONE);
            } else {
                appendingImage.setVisibility(View.VISIBLE);
                // A new fetcher is made on each create() that has an image URL; the builder holds
                // it so dismiss() can drop it.
                imageLoader = new ImageFetcher(context, 60);
                imageLoader.loadImage(imageUrl, appendingImage);

            }

            // set appending text
            if (TextUtils.isEmpty(appendingText)) {
                appendingTextText.setVisibility(View.GONE);
            } else {
                appendingTextText.setVisibility(View.VISIBLE);
                appendingTextText.setText(appendingText);
                // Only a positive resource id adds a left-side drawable; 0 leaves the text plain.
                if (appendingIcon > 0) {
                    appendingTextText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().
                            getDrawable(appendingIcon), null, null, null);
                }
            }

            negativeButton.setTextColor(context.getResources().getColor(negativeColor));
            // Each button calls its listener first, passing the dialog and the standard button
            // constant, then dismisses, so a listener cannot keep the dialog open.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
            // On cancel, the stored cancel listener runs before the explicit dismiss.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                    dialog.dismiss();
                }
            });

            // Forwards dismissals to the stored listener when one is set.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(dismissListener != null){
                        dismissListener.onDismiss(dialog);
                    }
                }
            });

            // The content is set last, after every view is configured; the returned dialog has not
            // been shown.
            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);
            return dialog;
        }

    }

}
