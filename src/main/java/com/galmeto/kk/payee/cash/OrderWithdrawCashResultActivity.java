/*
 * Reuses the withdrawal result screen but fills its arrival tip with "3" and "5" instead of "7"
 * and "10".
 */
package com.galmeto.kk.payee.cash;

import com.galmeto.kk.R;

public class OrderWithdrawCashResultActivity extends WithdrawCashResultActivity {

    @Override
    protected String getStepTip() {
        return getString(R.string.kk_payee_withdraw_result_step2_tip, "3", "5");
    }
}
