/*
 * Shows one withdrawal record in full, taking it from the Serializable extra that
 * PayeeRecordActivity adds under GetWithdrawList's simple name. initViews maps the status code to
 * a label and fills six text views; with no record, the layout's own texts stay.
 */
package com.galmeto.kk.payee.payeeRecord;

import android.os.Bundle;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.struct.GetWithdrawList;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.room.helper.RoomUtils;

/**
 * 收款记录详情
 */
public class PayeeRecordDetailsActivity extends BaseActivity {

    private GetWithdrawList.WithdrawListBean record;
    /**
     * Stays null for a code other than 1, 2 or 3, which leaves the status view blank when it is
     * set.
     */
    private String statusText = null; //1 待审核 2 提现成功 3 提现失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payee_record_details);
        record = (GetWithdrawList.WithdrawListBean) getIntent().getSerializableExtra(GetWithdrawList.class.getSimpleName());
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.kk_imactor_account_record));
        if (record != null) {
            // Only codes 1 to 3 get a label; the amount and time below go through the same
            // RoomUtils formatters as the list rows.
            switch (record.withdrawStatus) {
                case 1:
                    statusText = getString(R.string.kk_payee_record_status_ing);
                    break;
                case 2:
                    statusText = getString(R.string.kk_payee_record_status_success);
                    break;
                case 3:
                    statusText = getString(R.string.kk_payee_record_status_failed);
                    break;
            }
            ((TextView) findViewById(R.id.kk_payee_record_details_values)).setText(RoomUtils.formatMoney(record.withdrawAmount));
            ((TextView) findViewById(R.id.kk_payee_record_details_status)).setText(statusText);
            ((TextView) findViewById(R.id.kk_payee_record_details_type)).setText(record.withdrawType);
            ((TextView) findViewById(R.id.kk_payee_record_details_account)).setText(record.withdrawAccount);
            ((TextView) findViewById(R.id.kk_payee_record_details_time)).setText(RoomUtils.formatDateTime(record.applyTime));
            ((TextView) findViewById(R.id.kk_payee_record_details_id)).setText(String.valueOf(record.withdrawId));
        }
    }

}
