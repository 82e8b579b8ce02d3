/*
 * Extends the bottom sheet with colour-coded choice rows and adds a Builder that assembles the
 * dialog in one pass. The Builder only records the message, texts and listeners. build creates the
 * dialog and adds the message as title, then the positive and negative rows, then the cancel text
 * and cancel listener; each step is skipped when its value was not set. Choice rows made through
 * the Builder report their button constant to the listener and then dismiss.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

/**
 * A bottom sheet that asks for a choice: an optional message, a positive and a negative row and
 * the cancel row. Each row closes the dialog after its listener has run.
 */
public class ConfirmDialog extends ActionSheet {
    private static final int POSITIVE_COLOR = Color.rgb(0xff, 0x4c, 0x7c);
    private static final int NEGATIVE_COLOR = Color.rgb(0x33, 0x33, 0x33);

    /**
     * A separate copy because the one in ActionSheet is private; used for string lookups.
     */
    private final Context context;

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The row's own listener decides whether the dialog closes.
     */
    public ConfirmDialog setPositiveButtonRes(int textRes, View.OnClickListener listener) {
        // Goes through the protected addItem with a resolved colour, so the row has no id and only
        // the given listener runs on a tap.
        addItem(context.getString(textRes), POSITIVE_COLOR, listener);
        return this;
    }

    /**
     * Adapts a DialogInterface listener to a row click: the listener gets this dialog and which,
     * and dismiss follows even when the listener is null.
     */
    private void addChoice(CharSequence text, int color, final DialogInterface.OnClickListener listener, final int which) {
        addItem(text, color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, which);
                }
                // dismiss rather than cancel, so a cancel listener set by the Builder does not run
                // for the positive or negative row.
                dismiss();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence cancelText;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * The listener also runs when the dialog is cancelled by back or a tap outside.
         */
        public Builder setCancelButtonRes(int textRes, DialogInterface.OnClickListener listener) {
            cancelText = context.getString(textRes);
            cancelListener = listener;
            return this;
        }

        public ConfirmDialog build() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            // A null or empty message adds no title row.
            if (!TextUtils.isEmpty(message)) {
                // Converts 16dp to pixels for setTitle: at density 3 the title gets 48px above and
                // below.
                dialog.setTitle(message, (int) (16 * context.getResources().getDisplayMetrics().density));
            }
            // A null text skips the row, but an empty text still adds one.
            if (positiveText != null) {
                dialog.addChoice(positiveText, POSITIVE_COLOR, positiveListener, DialogInterface.BUTTON_POSITIVE);
            }
            if (negativeText != null) {
                dialog.addChoice(negativeText, NEGATIVE_COLOR, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            if (cancelText != null) {
                dialog.setCancelText(cancelText);
            }
            if (cancelListener != null) {
                final DialogInterface.OnClickListener listener = cancelListener;
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Back, a tap outside and the cancel row all lead to cancel, so this one
                        // listener hears all three, with BUTTON_NEUTRAL as which.
                        listener.onClick(d, DialogInterface.BUTTON_NEUTRAL);
                    }
                });
            }
            return dialog;
        }
    }
}
