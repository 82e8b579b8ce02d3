/*
 * Shows a single centered text view with the payment error message as the whole screen, and
 * tapping the text finishes the activity.
 */
package com.galmeto.fillmoney;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkfillmoney.R;

/**
 * 支付失败页：提示失败，点击任意处关闭
 */
public class PayFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code, so no layout resource is needed, and setContentView makes it
        // fill the window.
        TextView tipView = new TextView(this);
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(R.string.payment_unknown_error);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(tipView);
    }
}
