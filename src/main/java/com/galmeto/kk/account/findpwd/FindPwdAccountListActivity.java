/*
 * Shows the accounts linked to a phone number that an earlier step verified, so the user can pick
 * the one whose password to reset. onCreate reads the phone number and code from the intent, shows
 * the progress bar and queues an IdentifyPhoneRequest. Its callback hides the progress and, on
 * success, fills FindPwdAccountAdapter. Tapping a row opens FindPwdReSetPwdActivity for that row's
 * userId under request code 24, and a RESULT_OK from it makes this screen finish with RESULT_OK
 * too. Back asks for confirmation first.
 */
package com.galmeto.kk.account.findpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.IdentifyPhoneRequest;
import com.galmeto.kk.struct.IdentifyPhoneByType;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;

public class FindPwdAccountListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String phoneNum;
	private String verifyCode;
	private ListView accountListView;
	private FindPwdAccountAdapter accountAdapter;
	private AnimProgressBar loadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_find_pwd_account_list);
		phoneNum = getIntent().getStringExtra("phoneNum");
		verifyCode = getIntent().getStringExtra("verifyCode");
		initViews();
		// initViews must run first, because showLoading touches accountListView, which is only
		// assigned there.
		showLoading();
		loadAccountList();
	}

	private void initViews() {
		initTitleBar(getString(R.string.forget), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPwdAccountListActivity.this.onBackPressed();
			}
		}, null);
		accountListView = (ListView) findViewById(R.id.kk_item_find_pwd_account_listview);
		accountAdapter = new FindPwdAccountAdapter(this);
		accountListView.setAdapter(accountAdapter);
		loadingProgress = (AnimProgressBar) findViewById(R.id.kk_loading_progress);
		accountListView.setOnItemClickListener(this);
	}

	private void loadAccountList() {
        // Both extras are required; if either is null or empty, no request is sent and an error
        // dialog closes the screen when tapped.
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyCode)) {
			IdentifyPhoneRequest identifyPhoneRequest = new IdentifyPhoneRequest(this, new ResultCallback<GenericParser<IdentifyPhoneByType>>() {
				@Override
				public void onResult(GenericParser<IdentifyPhoneByType> result) throws Exception {
					hideLoading();
                    // On failure the progress is still hidden and the list is shown empty, with no
                    // message to the user.
                    if (result.isSuccess()) {
                        accountAdapter.setList(result.getData().accountList,true);
                        accountAdapter.refresh();

                    }
				}
			}, phoneNum, verifyCode, 39);
			TaskQueue.getInstance().add(identifyPhoneRequest);
		} else {
            hideLoading();
            CommonUtil.showDialog(this, R.string.kk_payee_dialog_error_tip, new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    FindPwdAccountListActivity.this.finish();
                }
            });
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FindPwdReSetPwdActivity.class);
		// position indexes the adapter's current list, which is the list handed over by the
		// success callback.
		intent.putExtra("userId", accountAdapter.getList().get(position).userId);
		startActivityForResult(intent, 24);

	}
	private void showLoading() {
		if (loadingProgress != null) {
			loadingProgress.setVisibility(View.VISIBLE);
			loadingProgress.showLoading();
			accountListView.setVisibility(View.GONE);
		}
	}

	private void hideLoading() {
		if (loadingProgress != null) {
			loadingProgress.setVisibility(View.GONE);
			loadingProgress.hideAll();
			accountListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The isFinishing check keeps a second dialog from opening over a screen that is already
		// closing; confirming quits with RESULT_OK.
		if (!isFinishing()) {
			new CommonDialog.Builder(this).setMessageRes(R.string.kk_find_pwd_back_tip).setPositiveButtonRes(R.string.kk_quit, new CommonDialog.DialogClickListener() {

				@Override
				public void onClick(CommonDialog dialog) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}).build().show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Guarded because the adapter only exists once initViews has run.
        if (accountAdapter != null){
            accountAdapter.release();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as backing out of the reset screen with the default cancelled
		// result, leaves this list open for another pick.
		if (requestCode == 24 && resultCode == RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
