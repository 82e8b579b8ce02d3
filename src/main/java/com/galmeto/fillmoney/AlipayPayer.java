package com.galmeto.fillmoney;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through Alipay's PayTask on a worker thread (PayTask waits for the payment) and
 * hands its result string to the handler as message {@code what}.
 */
public class AlipayPayer {

    /**
     * Starts the payment; returns at once.
     */
    public void payAsync(final String orderInfo, final Handler handler, final int what, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                handler.sendMessage(Message.obtain(handler, what, result));
            }
        }).start();
    }

    /**
     * Starts the payment and returns true, since the order has been handed on.
     */
    public boolean payWithResult(String orderInfo, Handler handler, int what, Activity activity) {
        payAsync(orderInfo, handler, what, activity);
        return true;
    }
}
