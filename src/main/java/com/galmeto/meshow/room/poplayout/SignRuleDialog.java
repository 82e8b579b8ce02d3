/*
 * Shows a rules layout in a dialog that fills the window, created through its Builder.
 * Builder.show creates the dialog on first use and shows the same instance on later calls.
 * createDialog inflates the layout, wires the close button to dismiss, allows cancelling and
 * applies match-parent, centered window parameters after the content view is set.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galmeto.meshow.room.R;

public class SignRuleDialog extends Dialog {

    public SignRuleDialog(Context context) {
        super(context, R.style.Theme_KKGiftStarDialog);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public static class Builder {
        private Context context;
        private SignRuleDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A new dialog is built only when none is held yet, so repeated show calls reuse one
         * dialog.
         */
        public Builder show() {
            if (dialog != null) {
                dialog.show();
            } else {
                createDialog();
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
         * Each call builds a new dialog and replaces the held reference, which dismiss and show
         * then use.
         */
        public Builder createDialog() {
            dialog = new SignRuleDialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.kk_gold_task_sign_rule_layout, null);
            view.setFocusable(true);;

            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            dialog.setCancelable(true);
            dialog.setContentView(view);
            // The match-parent sizes are written back through setAttributes, because changing the
            // fetched params alone does not resize the window.
            makeFullScreen(dialog);

            return this;
        }

        private void makeFullScreen(Dialog dialog) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            wl.gravity = Gravity.CENTER;
            window.setAttributes(wl);
        }
    }
}
