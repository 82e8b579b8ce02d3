/*
 * Base activity for payment screens: it reads the room id from the launching intent on creation
 * and offers helpers that open a notice page, a success screen or a failure screen.
 */
package com.galmeto.fillmoney.newpay;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.fillmoney.PaySuccessActivity;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkfillmoney.R;

public class CommonPayActivity extends BaseActivity {

    protected Bundle extras;

    protected long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readRoomId();
    }

    private void readRoomId() {
        // Stays 0 when the intent has no such extra.
        roomId = getIntent().getLongExtra("PaymentMethods.roomid", 0L);
    }

    protected void showMessage(String ur) {
        JumpBuilder jb = new JumpBuilder();
        jb.setContext(this).setUrl(ur).setTitle(getString(R.string.activity_notify)).start();
    }

    /**
     * Subclasses set extras beforehand so they reach the success screen, which is started for a
     * result with request code 18.
     */
    protected void goToPaySuccess() {
        Intent intent = new Intent(this, PaySuccessActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, 18);
    }

    protected void goToPayFail() {
        Intent intent = new Intent(this, PayFailActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
