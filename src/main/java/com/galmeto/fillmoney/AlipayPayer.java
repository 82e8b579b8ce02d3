package com.galmeto.fillmoney;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the Alipay payment service: no payment is made. Every order is answered as
 * unpaid with resultStatus 4000, delivered to the handler as message {@code what}, the same
 * place a real payment result goes.
 */
public class AlipayPayer {

    static final String UNPAID_RESULT = "resultStatus={4000};memo={};result={}";

    /**
     * Posts the unpaid result; returns at once.
     */
    public void payAsync(String orderInfo, Handler handler, int what, Activity activity) {
        Message msg = Message.obtain(handler, what, UNPAID_RESULT);
        handler.sendMessage(msg);
    }

    /**
     * Posts the unpaid result and returns true, since the answer has been handed on.
     */
    public boolean payWithResult(String orderInfo, Handler handler, int what, Activity activity) {
        payAsync(orderInfo, handler, what, activity);
        return true;
    }
}
