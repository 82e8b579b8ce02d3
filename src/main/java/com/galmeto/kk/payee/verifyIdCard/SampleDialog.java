/*
 * Shows a full-screen modal dialog with a picture-taking sample layout, created through a nested
 * builder. The builder holds one dialog instance: show() builds it on first use and shows the same
 * instance on later calls. The close button only dismisses the dialog. The OK button dismisses it
 * and then forwards the click to the listener from setOkListener. That listener is read at click
 * time, so it may be set after build().
 */
package com.galmeto.kk.payee.verifyIdCard;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galmeto.kk.R;

public class SampleDialog extends Dialog {

    public SampleDialog(Context context) {
        super(context, R.style.Theme_KKGiftStarDialog);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public static class SampleDialogBuilder {

        private SampleDialog dialog;
        private Context context;
        private View.OnClickListener okListener;

        public SampleDialogBuilder(Context context) {
            this.context = context;
        }

        public SampleDialogBuilder setOkListener(View.OnClickListener listener) {
            okListener = listener;
            return this;
        }

        /**
         * Builds on the first call only; later calls show the dialog already held instead of
         * inflating the layout again.
         */
        public SampleDialogBuilder show() {
            if (dialog != null) {
                dialog.show();
            } else {
                build();
                dialog.show();
            }
            return this;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Each call creates a new dialog and view and stores it in the field, replacing any
         * earlier one.
         */
        public SampleDialogBuilder build() {
            dialog = new SampleDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.kk_verify_id_tack_picture_sample, null);
            view.setFocusable(true);
            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                }
            });
            // The back key cannot close the dialog, so the close and OK buttons are the only ways
            // out.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            applyFullScreenLayout(dialog);
            return this;
        }

        /**
         * Reads the window's current attributes, sets both dimensions to MATCH_PARENT and gravity
         * to centre, then writes them back so the dialog covers the whole screen.
         */
        private void applyFullScreenLayout(Dialog dialog) {
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp;
            lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }
}
