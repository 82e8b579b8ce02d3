/*
 * Builds a cancelable dialog that shows an image from the app config URL, but only while
 * CommonSetting's hasShowTencent flag is unset. show() is called only from the Glide callback once
 * the bitmap is ready, so the dialog is never shown if the image does not load. Tapping the image
 * or the close button dismisses it, sets the flag and drops the dialog reference, and tapping the
 * image also opens login for visitors.
 */
package com.galmeto.kk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kk.R;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.meshow.AppSettings;

public class FourYearDialog {

    private Context context;
    private Dialog dialog;
    private ImageView closeButton;

    public FourYearDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call creates a fresh Dialog in the field, and all callbacks read that field, so they
     * act on the newest dialog.
     */
    public void showDialog() {
        dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View contentView = LayoutInflater.from(context).inflate(R.layout.kk_four_year_dialog, null);
        final ImageView imageView = (ImageView) contentView.findViewById(R.id.four_year_img);
        Glide.with(context)
                .load(ConfigManager.getInstance().getAppConfig().getFourYearImageUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        if (null != bitmap) {
                            imageView.setImageBitmap(bitmap);
                        }
                        // The flag is set before show(), so later loads skip showing it again. The
                        // null check covers a click that has already cleared the dialog.
                        if (null != dialog && !CommonSetting.getInstance().isHasShowTencent()) {
                            CommonSetting.getInstance().setHasShowTencent(true);
                            dialog.show();
                        }
                    }
                });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    CommonSetting.getInstance().setHasShowTencent(true);
                    dialog.dismiss();
                    dialog = null;
                }
                // The login screen opens for visitors whether or not the dialog was still showing.
                if (AppSettings.getInstance().isVisitor()) {
                    context.startActivity(new Intent(context, UserLogin.class));
                }
            }
        });

        closeButton = (ImageView) contentView.findViewById(R.id.four_year_close);
        closeButton.setBackgroundResource(R.drawable.kk_tencent_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    CommonSetting.getInstance().setHasShowTencent(true);
                    dialog.dismiss();
                    // Clearing the reference makes later clicks skip the dismiss branch.
                    dialog = null;
                }
            }
        });
        dialog.setContentView(contentView);
    }
}
