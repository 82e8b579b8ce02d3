/*
 * Applies one progress value to a target object, on the thread whose Handler runs it.
 */
package com.galmeto.kkcommon.sns.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.Logger;

public class PercentRunnable implements Runnable {
    private final String tag = "PercentRunnable";
    private Context context;
    private int percent = 0;
    private Object view;

    public PercentRunnable(Context context, int percent, Object object) {
        this.context = context;
        this.percent = percent;
        this.view = object;
    }

    @Override
    public void run() {
        Logger.info(tag, "runnable==>" + percent + ", percentView=" + view);
        // A TextView shows the loading string followed by the percent and needs a context; a
        // ProgressBar takes the value directly; a ProgressDialog is updated only strictly between
        // 0 and 100, so 0 and 100 leave it unchanged; any other object is only logged.
        if (view != null) {
            if (view instanceof TextView) {
                if (context != null) {
                    ((TextView) view).setText(context.getString(R.string.kk_loading) + percent+ "%");
                }
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgress(percent);
            } else if (view instanceof ProgressDialog) {
                if (percent > 0 && percent < 100)
                    ((ProgressDialog) view).setProgress(percent);
            } else {
                Logger.verbose(tag, "==>illegal View");
            }
        }
    }
}
