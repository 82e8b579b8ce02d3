/*
 * Shows a dialog of login options and forwards each tap to a LoginMoreListener. One shared click
 * listener is attached to every option view and to the inflated root view. It switches on the
 * tapped view's id and calls the matching callback; nothing happens when no listener is set. The
 * listener is read at tap time, so it can be set before or after show. Each call to show builds a
 * new Dialog and inflates the layout again, and dismiss closes the dialog and clears the
 * reference.
 */
package com.galmeto.kk.account;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kk.R;

public class LoginMoreDialog {
    private final Context context;
    /**
     * Null before show and after dismiss.
     */
    public Dialog dialog;
    private LoginMoreListener listener;
    public void setListener(LoginMoreListener listener) {
        this.listener = listener;
    }

    private LinearLayout wechatButton;
    private LinearLayout qqButton;
    private LinearLayout weiboButton;
    private LinearLayout alipayButton;
    private LinearLayout phoneButton;
    private LinearLayout kkButton;
    private ImageView cancelButton;


    /**
     * The root view also uses this listener. Its taps reach a callback only if its id matches one
     * of the cases.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.kk_user_login_more_wechat:
                    if (listener != null) {
                        listener.onWechatClick(view);
                    }
                    break;
                case R.id.kk_user_login_more_qq:
                    if (listener != null) {
                        listener.onQqClick(view);
                    }
                    break;
                case R.id.kk_user_login_more_weibo:
                    if (listener != null) {
                        listener.onWeiboClick(view);
                    }
                    break;
                case R.id.kk_user_login_more_ailpay:
                    if (listener != null) {
                        listener.onAlipayClick(view);
                    }
                    break;
                case R.id.kk_user_login_more_phone:
                    if (listener != null) {
                        listener.onPhoneClick(view);
                    }
                    break;
                case R.id.kk_user_login_more_kk:
                    if (listener != null) {
                        listener.onKkClick(view);
                    }
                    break;
                case R.id.kk_user_login_more_cancel:
                    if (listener != null) {
                        listener.onCancelClick(view);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public LoginMoreDialog(Context context) {
        this.context = context;
    }

    public void show() {
        dialog = new Dialog(context, R.style.Theme_PublishDialog);
        // A tap outside closes the dialog without calling onCancelClick and without clearing the
        // dialog field.
        dialog.setCanceledOnTouchOutside(true);

        // Inflated with no parent because the view becomes the dialog's whole content.
        View view = LayoutInflater.from(context).inflate(R.layout.kk_start_user_login_more, null);
        dialog.setContentView(view);

        wechatButton = view.findViewById(R.id.kk_user_login_more_wechat);
        qqButton = view.findViewById(R.id.kk_user_login_more_qq);
        weiboButton = view.findViewById(R.id.kk_user_login_more_weibo);
        alipayButton = view.findViewById(R.id.kk_user_login_more_ailpay);
        phoneButton = view.findViewById(R.id.kk_user_login_more_phone);
        kkButton = view.findViewById(R.id.kk_user_login_more_kk);
        cancelButton = view.findViewById(R.id.kk_user_login_more_cancel);


        wechatButton.setOnClickListener(clickListener);
        qqButton.setOnClickListener(clickListener);
        weiboButton.setOnClickListener(clickListener);
        phoneButton.setOnClickListener(clickListener);
        alipayButton.setOnClickListener(clickListener);
        kkButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);

        dialog.show();
    }

    public void dismiss() {
        // Does nothing if the dialog is already hidden, for example after an outside tap. In that
        // case the field keeps the old instance.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }
    /**
     * Has one callback per option, and each receives the view that was tapped.
     */
    public interface LoginMoreListener {


        void onWechatClick(View v);

        void onQqClick(View v);

        void onWeiboClick(View v);

        void onAlipayClick(View v);

        void onPhoneClick(View v);

        void onKkClick(View v);

        void onCancelClick(View v);
    }

}
