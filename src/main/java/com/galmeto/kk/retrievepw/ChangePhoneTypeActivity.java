/*
 * Screen that fetches the current user's account info and shows the apply button only when the
 * request succeeds with verifyStatus 2; the customer-service button works either way. It clears
 * LiveApplyHelper's pending flag at setup. It finishes with RESULT_OK when a child screen returns
 * OK or that flag has been set since then. Back goes through a confirmation dialog whose quit
 * button also returns RESULT_OK.
 */
package com.galmeto.kk.retrievepw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmeto.kk.R;
import com.galmeto.kk.http.GetAccountInfoRequest;
import com.galmeto.kk.main.more.CustomerServiceActivity;
import com.galmeto.kk.struct.GetAccountInfo;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;

public class ChangePhoneTypeActivity extends BaseActivity {

    private AnimProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_change_phone_type);
        initViews();
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // The request sends the user id as a string; the progress views are hidden on every
        // result, success or not.
        TaskQueue.getInstance().add(new GetAccountInfoRequest(this, new ResultCallback<GenericParser<GetAccountInfo>>() {
            @Override
            public void onResult(GenericParser<GetAccountInfo> result) throws Exception {
                findViewById(R.id.kk_change_phone_progress_layout).setVisibility(View.GONE);
                progressBar.hideAll();
                // Any other outcome leaves the apply button as the layout sets it.
                if (result.isSuccess() && result.getData().verifyStatus == 2) {
                    findViewById(R.id.kk_change_phone_apply).setVisibility(View.VISIBLE);
                }
            }
        }, String.valueOf(AppSettings.getInstance().getUserId())));
    }

    private void initViews() {
        initTitleBar(R.string.kk_change_phone_type_title);
        // Cleared here so that onActivityResult counts only a flag set after this screen opened.
        LiveApplyHelper.getInstance().pending = false;
        progressBar = (AnimProgressBar) findViewById(R.id.kk_change_phone_progress);
        findViewById(R.id.kk_change_phone_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.kk_change_phone_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangePhoneTypeActivity.this, CustomerServiceActivity.class);
                // Tells the service screen which screen opened it, by this class's simple name.
                intent.putExtra("From", ChangePhoneTypeActivity.class.getSimpleName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || LiveApplyHelper.getInstance().pending) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back alone never closes the screen because super is not called; only the dialog's quit
        // button finishes it, with RESULT_OK. The isFinishing check keeps the dialog off a screen
        // that is already closing.
        if (!isFinishing()) {
            new CommonDialog.Builder(this)
                    .setMessageRes(R.string.kk_verify_back_right)
                    .setPositiveButtonRes(R.string.kk_quit, dialog -> {
                        setResult(RESULT_OK);
                        finish();
                    }).build().show();
        }
    }
}
