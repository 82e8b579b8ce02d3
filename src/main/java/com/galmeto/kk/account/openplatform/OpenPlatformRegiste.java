/*
 * Runs a third-party sign-up screen: it fetches the user's profile through the handler passed in
 * the intent, registers with it, and on success opens RegisterSuccess. Results arrive in onResult,
 * which branches on the parser's state to register, retry or finish. Each failure dialog either
 * retries the failed step or closes the screen on cancel. onDestroy unregisters the request key
 * and clears the handler.
 */
package com.galmeto.kk.account.openplatform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.RegisterSuccess;
import com.galmeto.kk.account.ThirdPartyLogin;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.login.ThirdLoginHandler;
import com.galmeto.meshow.room.sns.httpparser.WeChatUserInfoParser;
import com.galmeto.meshow.room.struct.RoomInfo;

public class OpenPlatformRegiste extends BaseActivity implements ResultCallback<ResponseParser> {
	private final String logTag = "OpenPlatformRegisting";
	private String requestTag;// 注册增加KEY,只让取回这个KEY的数据
	private ThirdLoginHandler loginer;
	private ProgressBar loadingBar;
	private TextView progressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kk_openpaltform_registe);
		// Registered before the first fetch below, so this activity is already listening when a
		// result arrives.
		requestTag = RequestDispatcher.getInstance().registerForKey(this, "OpenPlatformRegiste");
		loginer = (ThirdLoginHandler)getIntent().getSerializableExtra("loginer");
		// Without a handler nothing can be fetched, so the screen only shows an init-failure
		// dialog and stops before any view is looked up.
		if(loginer == null){
			CommonUtil.showMessageDialogByRes(this, R.string.kk_init_failed);
			return;
		}
		ImageView logo = findViewById(R.id.loading_logo);

        // 按登录类型显示对应的加载图标
        switch (loginer.getType())
        {
            case 1:
				logo.setImageResource(R.drawable.kk_qq_loading_logo);
                break;
            case 20:
            	logo.setImageResource(R.drawable.kk_weixin_loading_logo);
                break;
            case 2:
            	logo.setImageResource(R.drawable.kk_weibo_loading_logo);
                break;
			case 23:
				logo.setImageResource(R.drawable.kk_alipay_regist_loading);
				break;
        }
		loadingBar = findViewById(R.id.reg_progress);
		progressText = findViewById(R.id.reg_txt);
		loginer.fetchUserInfo(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(requestTag!=null){
			RequestDispatcher.getInstance().unregister(requestTag);
			requestTag = null;
		}
		if(loginer != null){
			loginer.clear();
		}
        loginer = null;
	}
	
	/**
	 * Used by the 2109 failure path; retry restores the spinner and status text and asks the same
	 * handler for the profile again.
	 */
	private void showRetryDialog()
	{
		new CommonDialog.Builder(this)
			.setMessage(R.string.get_userinfo_failed)
			.setPositiveButton(R.string.kk_retry, (dialog) -> {
				loadingBar.setVisibility(View.VISIBLE);
				progressText.setText(R.string.userinfo_syncing);
				loginer.fetchUserInfo(this);
			}).setCancelListener((dialog -> finish()))
			.create()
			.show();
	}

	@Override
	public void onResult(ResponseParser dataObject) throws Exception {
		switch (dataObject.getState()) {
		case 301:
			if(dataObject instanceof  ParseResultHolder){
				ParseResultHolder result = (ParseResultHolder) dataObject;
				if(result.getStatus() == -1){ //获取用户信息失败时弹出提示，重试或者退出页面
                    loadingBar.setVisibility(View.GONE);
                    progressText.setText(R.string.get_userinfo_failed);
					new CommonDialog.Builder(this)
							.setMessage(getString(R.string.get_userinfo_failed))
							.setPositiveButton(R.string.kk_retry, (dialog) -> {
								loadingBar.setVisibility(View.VISIBLE);
								progressText.setText(R.string.userinfo_syncing);
								loginer.fetchUserInfo(this);
							}).setCancelListener((dialog -> finish()))
							.create()
							.show();
					break;
				}
				// Any status other than -1 counts as a fetched profile and goes on to
				// registration; a 301 result that is not a ParseResultHolder does nothing.
				Logger.verbose(logTag,"get userinfo success and registe");
				loginer.register(this);
			}
			break;
		case 2109:
			// This state is read as a user-info parser whose entity is the fetched RoomInfo, and
			// loginer is cast to ThirdPartyLogin below.
			RoomInfo roomInfo = ((WeChatUserInfoParser)dataObject).entity;
			if(dataObject.isSuccess() && roomInfo != null){
				ThirdPartyLogin tempHandler = (ThirdPartyLogin) loginer;
				Logger.info(logTag,"get token");
				// The token from the current user info is copied into the new RoomInfo before the
				// new object replaces that info, so registration keeps the earlier token.
				roomInfo.token = tempHandler.getUserInfo().token;
				Logger.info(logTag,"token replaced");
				tempHandler.setUserInfo(roomInfo);
				TaskExecutor.getInstance().execute(()-> tempHandler.register(this));
				break;
			}
			// A failed or empty answer switches to the UI thread before hiding the spinner and
			// offering a retry.
			runOnUiThread(() -> {
					loadingBar.setVisibility(View.GONE);
					showRetryDialog();
			});
			break;
			case 40001003:
				if(dataObject.getCode() != 0L){ //失败提示错误信息，重试或者退出页面
					loadingBar.setVisibility(View.GONE);
					progressText.setText(null);
					// The dialog text is looked up from the error code, and retry repeats
					// registration rather than the profile fetch, since the profile is already
					// held.
					new CommonDialog.Builder(this)
							.setMessage(ErrorMessages.getErrorMessage(dataObject.getCode()))
							.setPositiveButton(R.string.kk_retry, (dialog) -> {
								loadingBar.setVisibility(View.VISIBLE);
								progressText.setText(R.string.userinfo_syncing);
								loginer.register(this);
							}).setCancelListener((dialog -> finish()))
							.create()
							.show();
					break;
				}
				// Code 0 means registration succeeded: the app is marked as just registered and
				// the caller's extras are passed on to RegisterSuccess.
				AppSettings.getInstance().setJustRegistered(true);
				Intent i = new Intent(this, RegisterSuccess.class);
				i.putExtra(UserLogin.needGuideKey, getIntent().getBooleanExtra(UserLogin.needGuideKey,false));
				String backClass = getIntent().getStringExtra("backClass");
				// A roomId of 0 counts as absent and backClass is copied only when present, so
				// neither appears in the new intent unless the caller set it; the login-from value
				// is forwarded even when null.
				long roomId = getIntent().getLongExtra("roomId",0L);
				if (backClass != null) {
					i.putExtra("backClass", backClass);
				}
				if (roomId != 0) {
					i.putExtra("roomId", roomId);
				}
				i.putExtra(UserLogin.loginFromKey,getIntent().getStringExtra(UserLogin.loginFromKey));
				startActivity(i);
				finish();
				
				break;
		}
	}
}
