/*
 * Offers the recovery routes for one account, described by the GetAccountInfo passed in the intent
 * under its class's simple name. initViews hides each route the account cannot use and, when other
 * logins are bound, builds their names into a tip. The SMS route opens FindPwdVerfiyPhoneActivity
 * and the more-logins button opens UserLogin, both under request code 24. A RESULT_OK from either,
 * or a set LiveApplyHelper refresh flag, closes this screen with RESULT_OK. Back asks for
 * confirmation first.
 */
package com.galmeto.kk.account.findpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.struct.GetAccountInfo;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.meshow.AppSettings;

public class FindPwdIdActivity extends BaseActivity implements View.OnClickListener {
	private GetAccountInfo accountInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_find_pwd_id);
		accountInfo = (GetAccountInfo) getIntent().getSerializableExtra(GetAccountInfo.class.getSimpleName());
		initViews();
	}

	private void initViews() {
		initTitleBar(getString(R.string.forget), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPwdIdActivity.this.onBackPressed();
			}
		}, null);

		// With no account info, every view keeps its layout default and no click listeners are
		// attached.
		if (accountInfo != null) {
			// The shared tip and divider are removed only when both the phone route and the
			// verifyStatus 2 route below are hidden.
			if (TextUtils.isEmpty(accountInfo.phoneNum) && accountInfo.verifyStatus != 2) {
				findViewById(R.id.kk_findpwd_tip).setVisibility(View.GONE);
				findViewById(R.id.kk_findpwd_item_line).setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(accountInfo.phoneNum)) {
				findViewById(R.id.kk_findpwd_id_msg).setVisibility(View.GONE);
			}

			if (accountInfo.verifyStatus != 2) {
				findViewById(R.id.kk_findpwd_id_applyc).setVisibility(View.GONE);
			}

			// Entries of any other type add nothing; if no entry is of type 20, 1 or 2, the tip is
			// still filled, but with an empty name list.
			if (accountInfo.boundAccounts.isEmpty()) {
				findViewById(R.id.kk_kk_findpwd_id_more_tip).setVisibility(View.GONE);
				findViewById(R.id.kk_findpwd_id_more_btn).setVisibility(View.GONE);
			} else {
				// Each name gets a kk_dian separator when something precedes it; e.g. QQ then
				// Weibo gives QQ, kk_dian, Weibo.
				String accountName = "";
				// bound account types: 20 WeChat, 1 QQ, 2 Weibo
				for (int i = 0; i < accountInfo.boundAccounts.size(); i++) {
                    if(accountInfo.boundAccounts.get(i).type == 20){
                        if (TextUtils.isEmpty(accountName)) {
                            accountName = accountName + getString(R.string.kk_find_pwd_account_id_weixin);
                        } else {
                            accountName = accountName + getString(R.string.kk_dian) + getString(R.string.kk_find_pwd_account_id_weixin);
                        }
                    }
					if (accountInfo.boundAccounts.get(i).type == 1) {
						if (TextUtils.isEmpty(accountName)) {
							accountName = accountName + getString(R.string.kk_find_pwd_account_id_qq);
						} else {
							accountName = accountName + getString(R.string.kk_dian) + getString(R.string.kk_find_pwd_account_id_qq);
						}
					}

					if (accountInfo.boundAccounts.get(i).type == 2) {
						if (TextUtils.isEmpty(accountName)) {
							accountName = accountName + getString(R.string.kk_find_pwd_account_id_weibo);
						} else {
							accountName = accountName + getString(R.string.kk_dian) + getString(R.string.kk_find_pwd_account_id_weibo);
						}
					}

				}
				((TextView) findViewById(R.id.kk_kk_findpwd_id_more_tip)).setText(getString(R.string.kk_find_pwd_account_id_tips, accountName));
			}

			findViewById(R.id.kk_findpwd_id_applyc).setOnClickListener(this);
			findViewById(R.id.kk_findpwd_id_msg).setOnClickListener(this);
			findViewById(R.id.kk_findpwd_id_more_btn).setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kk_findpwd_id_msg:
			Intent intent = new Intent(this, FindPwdVerfiyPhoneActivity.class);
			// This view is hidden when phoneNum is null or empty, so a real number reaches the
			// next screen; the userId is also stored in AppSettings before starting.
			intent.putExtra("phoneNum", String.valueOf(accountInfo.phoneNum));
			intent.putExtra("userId", accountInfo.userId);
			AppSettings.getInstance().setFindPwdUserId(accountInfo.userId);
			startActivityForResult(intent, 24);
			break;

		case R.id.kk_findpwd_id_more_btn:
			intent = new Intent(this, UserLogin.class);
			// The loginFromKey extra names this screen as the origin of the login.
			intent.putExtra("MoreLogin", "");
			intent.putExtra(UserLogin.loginFromKey, FindPwdIdActivity.class.getSimpleName());
			startActivityForResult(intent, 24);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Confirming quits with RESULT_OK, which FindPwdPhoneOrIdActivity treats as the end of the
		// flow and then closes itself.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 24 && resultCode == RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}

		// Checked for every returning activity regardless of request or result code, so a refresh
		// flagged elsewhere also closes this screen.
		if(LiveApplyHelper.getInstance().needsRefresh) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
