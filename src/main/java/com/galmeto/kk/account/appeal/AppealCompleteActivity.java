/*
 * Shows the appeal code passed in the intent under "appeal_code" inside a formatted message, with
 * a missing code shown as an empty string.
 */
package com.galmeto.kk.account.appeal;

import android.os.Bundle;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;

public class AppealCompleteActivity extends BaseActivity {

    private String appealCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_appeal_complete);
        // Read before initViews, which formats it into the text.
        appealCode = getIntent().getStringExtra("appeal_code");
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.account_appeal_id_title));
        TextView appealCodeView = findViewById(R.id.appeal_code);
        appealCodeView.setText(getString(R.string.account_appeal_done_c, appealCode != null ? appealCode : ""));
    }
}
