package com.galmeto.kkcommon.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's waiting dialog: a spinner with a message (or a bar with setProgressStyle and
 * setProgress, as for uploads). Callers set message, cancelable and listeners, then show it.
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /**
     * A horizontal bar shows the progress set later, so it is not indeterminate.
     */
    @Override
    public void setProgressStyle(int style) {
        super.setProgressStyle(style);
        setIndeterminate(style != STYLE_HORIZONTAL);
    }
}
