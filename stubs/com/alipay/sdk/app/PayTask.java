package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment task (PayTask), a billing service: no payment is made here. Every
 * order is answered as unpaid (resultStatus 4000), in the result string's key={value} form.
 */
public class PayTask {

    private static final String VERSION = "stand-in";

    static final String UNPAID_RESULT = "resultStatus={4000};memo={};result={}";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String getVersion() {
        return VERSION;
    }

    /** Answers the order as unpaid. */
    public String pay(String orderInfo, boolean showLoading) {
        return UNPAID_RESULT;
    }
}
