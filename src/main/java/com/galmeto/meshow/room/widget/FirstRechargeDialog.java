/*
 * Shows a modal dialog with close, details and recharge image buttons, and builds it fresh on each
 * show(). Close dismisses it. Details opens a page through JumpBuilder and leaves the dialog open.
 * Recharge starts a payment activity found by class name, tells the host context through
 * OnBooleanListener when it implements that interface, then dismisses. dismiss() clears the dialog
 * reference and calls a DismissListener when one is present.
 */
package com.galmeto.meshow.room.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.meshow.room.OnBooleanListener;
import com.galmeto.meshow.room.R;

public class FirstRechargeDialog {

    private static final String TAG = FirstRechargeDialog.class.getSimpleName();
    private Context context;
    private Dialog dialog;
    private ImageView rechargeButton;
    private ImageView closeButton;
    private ImageView detailsButton;
    private int type = -1;
    /**
     * -1 means no room; openRechargePage adds the room extra only when this value is positive.
     */
    private long roomId = -1;
    private DismissListener dismissListener;

    public FirstRechargeDialog(Context context, int type, long roomId) {
        this.context = context;
        this.type = type;
        this.roomId = roomId;
    }

    @SuppressLint("InflateParams") public void show() {
        dialog = new Dialog(context, R.style.Theme_KKDialog);
        // Touches outside the dialog do nothing, so the on-screen buttons are the way to close it.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.kk_first_recharge_dialog, null);
        // The listener fields are already set here because field initializers run before the
        // constructor body.
        bindViews(view);
        dialog.setContentView(view);
        dialog.show();
        CommonSetting.getInstance().setTagP("220");

    }

    private void bindViews(View view) {
        rechargeButton = (ImageView) view.findViewById(R.id.go_to_recharge);
        closeButton = (ImageView) view.findViewById(R.id.dialog_close);
        detailsButton = (ImageView) view.findViewById(R.id.see_details);
        rechargeButton.setOnClickListener(rechargeListener);
        closeButton.setOnClickListener(closeListener);
        detailsButton.setOnClickListener(detailsListener);
    }

    private View.OnClickListener closeListener = v -> dismiss();

    private View.OnClickListener detailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new JumpBuilder().setContext(context).setUrl("http://www.liveroom.example/activity_/play_1955_m")
                    .setTitle(context.getString(R.string.activity_notify)).start();
        }
    };

    private View.OnClickListener rechargeListener = v -> openRechargePage();

    private void openRechargePage() {
        Intent intent;
        try {
            // The activity is looked up by name at run time. If the class is absent, the stack
            // trace is printed and the method returns without starting anything or dismissing.
            intent = new Intent(context, Class.forName("com.galmeto.fillmoney.ChargePackageGiftActivity"));
            // For example, roomId 0 or the default -1 sends no extra, while 12345 is passed under
            // the "PaymentMethods.roomid" key.
            if (roomId > 0) {
                intent.putExtra("PaymentMethods.roomid", roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        context.startActivity(intent);
        if (context instanceof OnBooleanListener) {
            ((OnBooleanListener) context).onToggle(true);
        }
        dismiss();
    }

    public void dismiss() {
        // The null-and-showing check makes a second call do nothing, so the listener fires at most
        // once per show().
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
