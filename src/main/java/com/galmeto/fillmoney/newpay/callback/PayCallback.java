/*
 * A payment listener must handle three outcomes: cancellation, an error message, and finish.
 */
package com.galmeto.fillmoney.newpay.callback;

public interface PayCallback {

    void onCancel();

    void onError(String error);


    void onFinish();

}
