package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment task (PayTask). Alipay payment is not available here; only the
 * version of the stand-in is told.
 */
public class PayTask {

    private static final String VERSION = "stand-in";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String getVersion() {
        return VERSION;
    }
}
