/*
 * Extends the payment callback with an activity-result hook that carries request code, result code
 * and a bundle.
 */
package com.galmeto.fillmoney.newpay.callback;

import android.os.Bundle;

public interface PayActivityCallback extends PayCallback{

    void onActivityResult(int requestCode, int resultCode, Bundle bundle);
}
