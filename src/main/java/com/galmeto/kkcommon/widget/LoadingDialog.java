package com.galmeto.kkcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.galmeto.kkcommon.R;

/**
 * A plain dialog without a title in the app's dialog theme; its owner puts its own content in
 * with setContentView.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_KKDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
