/*
 * Looks up an appeal by a 12-character code and opens AppealResultActivity with the returned
 * state. onCreate builds the views, sets the button's initial state, then adds the watcher that
 * keeps the button enabled only at exactly 12 characters. queryAppeal shows a loading dialog that
 * cannot be cancelled, sends AppealInfoReq through TaskQueue and dismisses the dialog when the
 * callback runs.
 */
package com.galmeto.kk.account.appeal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.galmeto.kk.R;
import com.galmeto.kk.http.AppealInfoReq;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;

public class AppealResultQueryActivity extends BaseActivity implements View.OnClickListener {
    private EditInputLayout codeInput;
    private Button queryButton;
    private LoadingProgressDialog loadingDialog;
    private View rootView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.kk_activity_appeal_result_query);
        initViews();
        // Called once before the watcher exists, so the button starts disabled for the empty
        // field. addCodeWatcher must follow initViews because it uses codeInput.
        updateQueryButton();
        addCodeWatcher();
    }

    private void initViews() {
        initTitleBar(getString(R.string.account_appeal_query_title));
        rootView = findViewById(R.id.kk_rootview);
        rootView.setOnClickListener(this);
        codeInput = (EditInputLayout) findViewById(R.id.kk_code_edit);
        codeInput.setHint(getString(R.string.account_appeal_query_hint));
        codeInput.getEditext().setTextSize(16);
        codeInput.getEditext().setSingleLine();
        // 12 is both the input cap and the only length updateQueryButton accepts.
        codeInput.setMaxLength(12);
        queryButton = (Button) findViewById(R.id.kk_next_btn);
        queryButton.setOnClickListener(this);
    }

    private void queryAppeal() {
        showLoading();
        AppealInfoReq req = new AppealInfoReq(AppealResultQueryActivity.this, codeInput.getText(), new ResultCallback<GenericParser<AppealInfoReq.AppealInfo>>() {
            @Override
            public void onResult(GenericParser<AppealInfoReq.AppealInfo> object) throws Exception {
                hideLoading();
                if (object.isSuccess()) {
                    // A non-positive checkCode together with a null checkDesc only shows an error
                    // toast. Any other combination passes checkCode on unchanged as appeal_state.
                    // A failed request shows nothing beyond closing the dialog.
                    if (object.getData().checkCode <= 0 && object.getData().checkDesc == null) {
                        CommonUtil.showToast(R.string.account_appeal_code_error);
                    } else {
                        Intent intent = new Intent(AppealResultQueryActivity.this, AppealResultActivity.class);
                        intent.putExtra("appeal_state", object.getData().checkCode);
                        intent.putExtra("appeal_desc", object.getData().checkDesc);
                        startActivity(intent);
                    }
                }
            }
        });
        TaskQueue.getInstance().add(req);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.kk_loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        // Created once and reused, and show() is skipped while the dialog is visible.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    private void addCodeWatcher() {
        codeInput.getEditext().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateQueryButton();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kk_rootview:
                CommonUtil.hideSoftInputForActivity(this);
                break;
            case R.id.kk_next_btn:
                queryAppeal();
                break;
        }
    }

    private void updateQueryButton() {
        // For example, 11 characters keep the button disabled and 12 enable it.
        queryButton.setEnabled(codeInput.getText().length() == 12);
    }
}
