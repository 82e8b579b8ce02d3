/*
 * Shows the outcome of a withdrawal. It reads the amount and card tail from the "amount" and
 * "cardnum" extras and adds an arrival tip from the overridable getStepTip. The back button is
 * hidden, so the OK button is the on-screen way to close it.
 */
package com.galmeto.kk.payee.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;

import java.util.Locale;

public class WithdrawCashResultActivity extends BaseActivity {
    private final String tag = WithdrawCashResultActivity.class.getSimpleName();

    protected TextView arrivalTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_actor_withdraw_cash_result);
        initViews();
    }

    private void initViews(){
        // With the back button hidden, btn_ok is the on-screen way to leave.
        findViewById(R.id.left_bt).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_imactor_take_money);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String cardNum = getIntent().getStringExtra("cardnum");
        // A missing extra shows 0; the value is printed as a raw integer, e.g. 300 shows as "300".
        int amount = getIntent().getIntExtra("amount", 0);
        ((TextView)findViewById(R.id.amount)).setText(amount + "");
        ((TextView)findViewById(R.id.card_num)).setText(String.format(Locale.US, getString(R.string.kk_payee_withdraw_result_card_num), cardNum == null ? "" : cardNum));
        arrivalTimeText = findViewById(R.id.arrival_time_tv);
        // Subclasses change the tip by overriding getStepTip; here it is filled with "7" and "10".
        arrivalTimeText.setText(getStepTip());
    }

    protected String getStepTip() {
        return getString(R.string.kk_payee_withdraw_result_step2_tip, "7", "10");
    }
}
