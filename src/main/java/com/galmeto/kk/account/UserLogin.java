/*
 * Shows a login screen that offers WeChat, QQ, phone and account sign-in, plus a dialog with more
 * providers, and can start one provider at once when the "LoginType" extra names it. Each
 * third-party flow first sets loginType and keeps only that provider's loginer. Server responses
 * reach onResult through the RequestDispatcher registration made in onCreate and removed in
 * onDestroy. onResult handles success navigation, sends unknown third-party accounts to
 * open-platform registration, offers retries, and swaps a WeChat auth code for tokens. Leaving the
 * screen goes to different places depending on the "loginFrom" extra and the app channel.
 */
package com.galmeto.kk.account;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.R;
import com.galmeto.kk.account.findpwd.FindPwdIdActivity;
import com.galmeto.kk.account.openplatform.OpenPlatformRegiste;
import com.galmeto.kk.http.WeChatAccessTokenReq;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.NewUserGuideActivity;
import com.galmeto.kkcommon.Channel;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.login.QqLoginHandler;
import com.galmeto.meshow.login.QqLoginListener;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.httpparser.WeChatLoginParser;
import com.galmeto.statistics.StatManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.galmeto.kkcommon.KKCommonApplication;

public class UserLogin extends BaseActivity implements View.OnClickListener, ResultCallback<ResponseParser> {

	/**
	 * Intent extra keys that are passed on to StartPhoneLogin, StartKKLogin and
	 * OpenPlatformRegiste, so those screens follow the same navigation rules as this one.
	 */
	public static String loginFromKey = "loginFrom";
	public static String needGuideKey = "needGuide";
	public static String moreLoginKey = "MoreLogin";

	/**
	 * Values compared with the "LoginType" extra in autoLoginByType; each one picks the provider
	 * whose flow starts as soon as the screen opens.
	 */
	private static String weChatLoginType = "WeChatLogin";
	private static String qqLoginType = "QQLogin";
	private static String aliLoginType = "AliLogin";
	private static String sinaLoginType = "SinaLogin";
	private static String kkLoginType = "KKLogin";

	private QqLoginHandler qqLoginer;
	private QqLoginListener qqAuthListener;

	private SinaLoginer sinaLoginer;

	private ThirdPartyLogin weChatLoginer;

	private AliLoginer aliLoginer;

	/**
	 * Active provider code: 1 QQ, 2 Sina, 20 WeChat, 23 Ali, and 0 (the field default) for account
	 * login. onResult uses it to choose between account and third-party handling, and to decide
	 * which loginer is retried or forwarded.
	 */
	private int loginType;
	private int defaultLoginType = -2;

	private LoadingProgressDialog progressDialog;
	private PopupWindow popupWindow;
	/**
	 * Id returned by RequestDispatcher.register; onDestroy needs it to unregister this activity as
	 * a result callback.
	 */
	private String callbackId;
	private RelativeLayout rootView;
	private AccountManager loginManager;

	private static final String wechatPackageName = "com.tencent.mm";
	private static final String wechatDownloadUrl = "http://weixin.qq.com/m";

	private enum LoginMode {
		ACCOUNT, PHONE
	}

	private LoginMoreDialog moreLoginDialog;

	/**
	 * Main-looper handler for the delayed finish after a successful login; onDestroy removes its
	 * callbacks, so a pending finish never runs on a destroyed activity.
	 */
	private Handler mainHandler;

	private LoginMode loginMode = LoginMode.ACCOUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("UserLogin", "===1229  startuserlogin onCreate");
		super.onCreate(savedInstanceState);
		mainHandler = new Handler(Looper.getMainLooper());
		// Runs before setContentView and before the dispatcher registration, so an auto-started
		// provider is already launching while the layout is built.
		autoLoginByType();
		setContentView(R.layout.kk_start_user_login_new_video);
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		// From here until onDestroy, dispatched responses arrive in onResult on this activity.
		callbackId = RequestDispatcher.getInstance().register(this);
		loginManager = AccountManager.getInstance();

		initViews();

		// A "LoginType" of "MoreLogin" opens the more-login dialog at once instead of leaving the
		// main buttons showing.
		if(TextUtils.equals(getIntent().getStringExtra("LoginType"), moreLoginKey)){
			moreLoginButtonClick(null);
			RemarkReporter.insertNormalPage(this,"68","6804");
		}

		// The page analytics code depends on whether the Loading screen opened this one.
		if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
			RemarkReporter.insertNormalPage(this, "61", "99");
		} else {
			RemarkReporter.insertNormalPage(this, "62", "99");
		}


	}

	/**
	 * Each branch starts its provider, then sets shouldFinish after 100 ms, so the next onResume
	 * (when the user comes back from the provider) closes this screen. The WeChat branch does this
	 * only if WeChat is usable; otherwise the tip dialog shows and the screen stays open.
	 */
	private void autoLoginByType() {
		if(TextUtils.equals(getIntent().getStringExtra("LoginType"), weChatLoginType)){
			if(checkWeChatAvailable()){
				WeChatLogin(null);
				RemarkReporter.insertNormalPage(this,"68","6801");
				new Handler().postDelayed(() -> shouldFinish = true, 100L);
			}
		}else if(TextUtils.equals(getIntent().getStringExtra("LoginType"), qqLoginType)){
			qqLoginButtonClick(null);
			RemarkReporter.insertNormalPage(this,"68","6802");
			new Handler().postDelayed(() -> shouldFinish = true, 100L);
		}else if(TextUtils.equals(getIntent().getStringExtra("LoginType"), aliLoginType)){
			alipayLoginButtonClick(null);
			new Handler().postDelayed(() -> shouldFinish = true, 100L);
		}else 	if(TextUtils.equals(getIntent().getStringExtra("LoginType"), sinaLoginType)){
			microbloggingButtonClick(null);
			new Handler().postDelayed(() -> shouldFinish = true, 100L);
		}else if(TextUtils.equals(getIntent().getStringExtra("LoginType"), kkLoginType)) {
			kkLoginButtonClick(null);
			new Handler().postDelayed(() -> shouldFinish = true, 100L);
		}
	}

	/**
	 * Read in onResume; true once an auto-started login has been launched.
	 */
	private boolean shouldFinish = false;

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug("UserLogin", "===1229  startuserlogin onNewIntent");
		super.onNewIntent(intent);
	}

	private void initViews() {
		// Created early so later flows find a dialog ready; the QQ path calls ensureLoadingDialog
		// itself, because autoLoginByType can run before this.
		ensureLoadingDialog();

		TextView agreement = (TextView) findViewById(R.id.kk_user_login_agreement);
		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreement.setOnClickListener(agreementClickListener);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		findViewById(R.id.kk_user_login_close).setOnClickListener(this);
		findViewById(R.id.kk_user_login_register).setOnClickListener(this);
		findViewById(R.id.kk_user_login_more_kk).setOnClickListener(this);
		findViewById(R.id.kk_user_login_wechat).setOnClickListener(this);
		findViewById(R.id.kk_user_login_qq).setOnClickListener(this);
		findViewById(R.id.kk_user_login_phone).setOnClickListener(this);

	}

	/**
	 * Each button hands off to its login method and then logs an analytics event whose code
	 * depends on whether the screen was opened from Loading. The "more" button logs nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.kk_user_login_register:
				UserRegisterClick(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(this, "61", "6102");
				} else {
					RemarkReporter.insertNormalPage(this, "62", "6202");
				}
				break;
			case R.id.kk_user_login_wechat:
				WeChatLogin(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(this, "61", "6103");
				} else {
					RemarkReporter.insertNormalPage(this, "62", "6203");
				}
				break;
			case R.id.kk_user_login_qq:
				qqLoginButtonClick(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(this, "61", "6104");
				} else {
					RemarkReporter.insertNormalPage(this, "62", "6204");
				}
				break;
			case R.id.kk_user_login_phone:
				phoneLoginButtonClick(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(this, "61", "6105");
				} else {
					RemarkReporter.insertNormalPage(this, "62", "6205");
				}
				break;
			case R.id.kk_user_login_more_kk:
				kkLoginButtonClick(v);
				break;
			case R.id.kk_user_login_close:
				// Close uses the same routing as onBackPressed.
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					if (Channel.CHANNEL_70452.hasCode(AppSettings.getInstance().getChannelId())) {
						MeshowApp.getApp().exitApp();
					} else if (getIntent().getBooleanExtra(needGuideKey, false) &&
							Channel.CHANNEL_BAIDU.hasCode(AppSettings.getInstance().getChannelId())) {
						startActivity(new Intent(this, NewUserGuideActivity.class));
						CommonSetting.getInstance().setBack(true);
					} else {
						Intent intent = new Intent(this, MainActivity.class);
						intent.putExtra("Fragment", "live");
						startActivity(intent);
						CommonSetting.getInstance().setBack(true);
					}

					RemarkReporter.insertNormalPage(this, "61", "6101");
				} else {
					super.onBackPressed();
					RemarkReporter.insertNormalPage(this, "62", "6201");
				}
				finish();
				break;
		}
	}


	/**
	 * While the more-login dialog is showing, the background, register, bottom bar and close views
	 * are hidden so the dialog stands alone. It is called after the dialog shows and again from
	 * its dismiss listener.
	 */
	public void updateViewsVisibility() {
		if (moreLoginDialog != null && moreLoginDialog.dialog != null && moreLoginDialog.dialog.isShowing()) {
			findViewById(R.id.kk_start_login_background).setVisibility(View.GONE);
			findViewById(R.id.kk_user_login_register).setVisibility(View.GONE);
			findViewById(R.id.kk_user_login_bottom_ll).setVisibility(View.GONE);
			findViewById(R.id.kk_user_login_close).setVisibility(View.GONE);
		} else {
			findViewById(R.id.kk_start_login_background).setVisibility(View.VISIBLE);
			findViewById(R.id.kk_user_login_register).setVisibility(View.VISIBLE);
			findViewById(R.id.kk_user_login_bottom_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.kk_user_login_close).setVisibility(View.VISIBLE);
		}
	}

	public void showLoadingDialog() {
		ensureLoadingDialog();
		progressDialog.show();
	}

	private void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds the dialog lazily, only once. It cannot be cancelled by touch or by back, so the user
	 * cannot dismiss it in the middle of a login. onDestroy sets it back to null.
	 */
	private void ensureLoadingDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingProgressDialog(this);
			progressDialog.setMessage(getString(R.string.kk_logining));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request code of the QQ login activity
		if (requestCode == 11101) {
			// Hands the QQ SDK result to the listener created in qqLoginButtonClick, which
			// completes the QQ authorization.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("UserLogin", "requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
	}

	/**
	 * When the Loading screen opened this one, there is no earlier screen to go back to. So back
	 * exits the app on one channel, opens the new-user guide on the Baidu channel if needGuide is
	 * set, and otherwise opens MainActivity on the "live" fragment, marking setBack(true). In
	 * every case the activity then finishes.
	 */
	@Override
	public void onBackPressed() {
		if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
			if (Channel.CHANNEL_70452.hasCode(AppSettings.getInstance().getChannelId())) {
				MeshowApp.getApp().exitApp();
			} else if (getIntent().getBooleanExtra(needGuideKey, false) &&
					Channel.CHANNEL_BAIDU.hasCode(AppSettings.getInstance().getChannelId())) {
				startActivity(new Intent(this, NewUserGuideActivity.class));
				CommonSetting.getInstance().setBack(true);
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("Fragment", "live");
				startActivity(intent);
				CommonSetting.getInstance().setBack(true);
			}

			RemarkReporter.insertNormalPage(this, "61", "6101");
		} else {
			super.onBackPressed();
			RemarkReporter.insertNormalPage(this, "62", "6201");
		}
		finish();
	}

	/**
	 * Only proceeds if checkWeChatAvailable passes; that check shows its own dialog when it fails.
	 * The WXEntryActivity class is looked up by name under the app package. If it is missing, the
	 * stack trace is printed and nothing starts. The auth response comes back later as state 2110
	 * in onResult.
	 */
	public void WeChatLogin(View v) {
		if (checkWeChatAvailable()) {
			sinaLoginer = null;
			weChatLoginer = null;
			qqLoginer = null;
			aliLoginer = null;
			// A fresh ThirdPartyLogin is created for each attempt; onResult later fills its auth
			// info with the WeChat tokens.
			weChatLoginer = new ThirdPartyLogin();
			loginType = 20;
			try {
				Intent intent = new Intent(this, Class.forName(getPackageName() + ".wxapi.WXEntryActivity"));
				intent.putExtra("loginType", "wechat_login");
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens StartPhoneLogin, forwarding loginFrom and needGuide, in the same way as the phone
	 * login button.
	 */
	public void UserRegisterClick(View v) {
		Intent intent=new Intent(this, StartPhoneLogin.class);
		intent.putExtra(loginFromKey,getIntent().getStringExtra(loginFromKey));
		intent.putExtra(needGuideKey,getIntent().getBooleanExtra(needGuideKey,false));
		startActivity(intent);
	}
	/**
	 * Sets loginType 23 and starts Alipay authorization with this activity as context.
	 */
	public void alipayLoginButtonClick(View v) {
		sinaLoginer = null;
		weChatLoginer = null;
		qqLoginer = null;
		weChatLoginer = null;
		aliLoginer = new AliLoginer();
		loginType = 23;
		aliLoginer.authorize(this);
	}


	public void phoneLoginButtonClick(View v) {
		Intent intent=new Intent(this, StartPhoneLogin.class);
		intent.putExtra(loginFromKey,getIntent().getStringExtra(loginFromKey));
		intent.putExtra(needGuideKey,getIntent().getBooleanExtra(needGuideKey,false));
		startActivity(intent);
	}

	/**
	 * Forwards the same two extras, so the account-login screen can repeat the exit and guide
	 * routing.
	 */
	public void kkLoginButtonClick(View v) {
		Intent intent=new Intent(this, StartKKLogin.class);
		intent.putExtra(loginFromKey,getIntent().getStringExtra(loginFromKey));
		intent.putExtra(needGuideKey,getIntent().getBooleanExtra(needGuideKey,false));

		startActivity(intent);
	}

	/**
	 * Builds a new dialog on each call. Each provider callback calls the same method as the main
	 * buttons and logs a dialog-specific analytics code.
	 */
	public void moreLoginButtonClick(View v) {
		if(moreLoginDialog != null){
			moreLoginDialog = null;
		}
		moreLoginDialog = new LoginMoreDialog(UserLogin.this);

		moreLoginDialog.setListener(new LoginMoreDialog.LoginMoreListener() {
			@Override
			public void onWechatClick(View v) {
				WeChatLogin(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(UserLogin.this, "63", "6301");
				} else {
					RemarkReporter.insertNormalPage(UserLogin.this, "64", "6401");
				}
			}

			@Override
			public void onQqClick(View v) {
				qqLoginButtonClick(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(UserLogin.this, "63", "6302");
				} else {
					RemarkReporter.insertNormalPage(UserLogin.this, "64", "6402");
				}
			}

			@Override
			public void onPhoneClick(View v) {
				phoneLoginButtonClick(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(UserLogin.this, "63", "6305");
				} else {
					RemarkReporter.insertNormalPage(UserLogin.this, "64", "6405");
				}
			}

			@Override
			public void onWeiboClick(View v) {
				microbloggingButtonClick(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(UserLogin.this, "63", "6303");
				} else {
					RemarkReporter.insertNormalPage(UserLogin.this, "64", "6403");
				}
			}

			@Override
			public void onAlipayClick(View v) {
				alipayLoginButtonClick(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(UserLogin.this, "63", "6304");
				} else {
					RemarkReporter.insertNormalPage(UserLogin.this, "64", "6404");
				}
			}

			@Override
			public void onKkClick(View v) {
				kkLoginButtonClick(v);
				if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
					RemarkReporter.insertNormalPage(UserLogin.this, "63", "6306");
				} else {
					RemarkReporter.insertNormalPage(UserLogin.this, "64", "6406");
				}
			}

			@Override
			public void onCancelClick(View v) {
				// Finishes when the "MoreLogin" extra equals "MoreLogin"; otherwise it only
				// dismisses the dialog.
				if(TextUtils.equals(getIntent().getStringExtra(moreLoginKey), moreLoginKey)) {
					finish();
				} else {
					moreLoginDialog.dismiss();
				}
			}
		});
		moreLoginDialog.show();
		updateViewsVisibility();

		// The dismiss listener is attached after show. It either finishes or restores the hidden
		// views, then flushes statistics. onDestroy clears it before dismissing, so a teardown
		// dismiss triggers none of this.
		moreLoginDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				if (TextUtils.equals(getIntent().getStringExtra(moreLoginKey), moreLoginKey)) {
					finish();
				} else {
					updateViewsVisibility();
					if (TextUtils.equals(getIntent().getStringExtra(loginFromKey), Loading.class.getSimpleName())) {
						RemarkReporter.insertNormalPage(UserLogin.this, "63", "6307");
					} else {
						RemarkReporter.insertNormalPage(UserLogin.this, "64", "6407");
					}
				}
				StatManager.getInstance().sendNow();
			}
		});
	}

	/**
	 * Sets loginType 2, keeps only a new SinaLoginer, and starts its authorization.
	 */
	public void microbloggingButtonClick(View v) {
		loginType = 2;
		qqLoginer = null;
		sinaLoginer = null;
		weChatLoginer = null;
		aliLoginer = null;
		sinaLoginer = new SinaLoginer();
		sinaLoginer.authorize(this);
	}

	/**
	 * Any valid Tencent session is logged out first, so the user authorizes again. The SDK result
	 * returns through onActivityResult to qqAuthListener, which is given the loading dialog.
	 */
	public void qqLoginButtonClick(View v) {
		sinaLoginer = null;
		qqLoginer = null;
		weChatLoginer = null;
		loginType = 1;
		aliLoginer = null;
		qqLoginer = new QqLoginHandler();
		Tencent tencent = RoomUtils.getTencent();

		if(tencent.isSessionValid()) {
			tencent.logout(this);
		}

		// The dialog must exist here, because the listener keeps a reference to it.
		ensureLoadingDialog();
		qqAuthListener = new QqLoginListener(this, qqLoginer, progressDialog);
		tencent.login(this, "all", qqAuthListener);
	}

	/**
	 * Returns true only if the WeChat package is installed and reports a high enough API level. In
	 * both failing cases it shows a dialog whose button opens the download page, so callers need
	 * not report the failure themselves.
	 */
	public boolean checkWeChatAvailable() {
		boolean isInstall;
		if (isWeChatInstalled(this)) {
			String weChatName = "WECHAT_APP_ID_PLACEHOLDER";
			IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, weChatName);
			int wxSdkVersion = iwxapi.getWXAppSupportAPI();
			// lowest WeChat API level that supports login
			if (wxSdkVersion >= 570425345) {
				isInstall = true;
			} else {
				isInstall = false;
				showWeChatTipDialog(this, R.string.wechat_update_install, R.string.wechat_title_tip,
						R.string.wechat_confirm, R.string.wechat_donfirm);
			}
		} else {
			isInstall = false;
			showWeChatTipDialog(this, R.string.wechat_not_install, R.string.wechat_title_tip,
					R.string.wechat_confirm, R.string.wechat_donfirm);
		}
		return isInstall;
	}

	/**
	 * Builds the dialog from the message and the cancelString label only; the positive button
	 * opens the WeChat download page.
	 */
	private void showWeChatTipDialog(Context context, int message, int title,
			int cancelString, int ensureString) {

		new CommonDialog.Builder(context)
				.setMessageRes(message)
				.setPositiveButtonRes(cancelString, (dialog) -> openWeChatDownload())
				.build()
				.show();
	}

	/**
	 * Opens the download URL as a browsable VIEW intent. Any exception, such as having no activity
	 * to handle the URL, is printed and otherwise ignored.
	 */
	private void openWeChatDownload() {
 		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setData(Uri.parse(wechatDownloadUrl));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * getPackageInfo throws NameNotFoundException for a missing package; that leaves packageInfo
	 * null, so the method returns false.
	 */
	private boolean isWeChatInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(wechatPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		return packageInfo != null;
	}





	/**
	 * Used when the server does not know a third-party account. It forwards the extras and the
	 * active loginer under "loginer", picked by loginType; a code other than 1, 2, 20 or 23 adds
	 * no loginer. Then it finishes, so back does not return here.
	 */
	private void gotoOpenPlatformRegister() {
		Intent intent = new Intent(this, OpenPlatformRegiste.class);
		intent.putExtra(loginFromKey,getIntent().getStringExtra(loginFromKey));
		intent.putExtra(needGuideKey,getIntent().getBooleanExtra(needGuideKey,false));
		intent.putExtra("Fragment", "live");
		switch (loginType) {
		case 1:
			intent.putExtra("loginer", qqLoginer);
			break;
		case 2:
			intent.putExtra("loginer", sinaLoginer);
			break;
		case 20:
			Logger.error("UserLogin", "==0823 gotoOpenPlatformRegister miLoginType = " + loginType);
			intent.putExtra("loginer", weChatLoginer);
			break;
			case 23:
				intent.putExtra("loginer", aliLoginer);
				break;
		}
		startActivity(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		Logger.debug("UserLogin", "===1229  startuserlogin onDestroy");
		super.onDestroy();
		sinaLoginer = null;
		weChatLoginer = null;
		qqLoginer = null;
		RequestDispatcher.getInstance().unregister(callbackId);
		dismissLoadingDialog();
		progressDialog = null;
		if (qqAuthListener != null) {
			qqAuthListener.onCancel();
			qqAuthListener.release();
			qqAuthListener = null;
		}

		if (aliLoginer != null) {
			aliLoginer.release();
			aliLoginer = null;
		}

		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		if (moreLoginDialog != null) {
			if (moreLoginDialog.dialog != null) {
				// Cleared before dismiss, so the dismiss listener cannot call finish or touch
				// views during teardown.
				moreLoginDialog.dialog.setOnDismissListener(null);
			}
			moreLoginDialog.dismiss();
			moreLoginDialog = null;
		}

		CloseUtil.ifNotNull(mainHandler, handler -> handler.removeCallbacksAndMessages(null));
	}

	@Override
	public void onResume() {
		Logger.info("UserLogin", "---> onResume");
		BaseActivityCallback.pageName = null;
		// Set by autoLoginByType, so coming back from an auto-started provider closes this screen.
		if(shouldFinish){
			finish();
		}

		super.onResume();
		StatManager.getInstance().sendNow();
	}

	@Override
	public void onResult(ResponseParser parser) {
		switch (parser.getState()) {
		// State -65528 just closes the screen.
		case -65528:
			finish();
			break;

		// The three login-result states share this path: the loading dialog closes first, then
		// code 0 means success.
		case 40000002:
		case 40000021:
		case 40000022:
			dismissLoadingDialog();
			if (parser.getCode() == 0L) {
				String pwd = CommonSetting.getInstance().getUpInfo();
				String id = CommonSetting.getInstance().getAccountName();
				int status = ((ParseResultHolder) parser).getStatus();
				// Credentials are saved only for account login (loginType 0) when both values are
				// present.
				if (loginType == 0 && pwd != null && id != null) {
					loginManager.saveAccount(id, pwd, status, 2);
				}
				CommonUtil.showToast(R.string.kk_room_http_login_success);
					// Navigation after success: the Baidu channel with needGuide opens the guide.
					// Otherwise, an opening from Loading goes to MainActivity on "live". An
					// opening from FindPwdIdActivity reports RESULT_OK.
					if(getIntent().getBooleanExtra(needGuideKey,false)&&
							Channel.CHANNEL_BAIDU.hasCode(AppSettings.getInstance().getChannelId())){
						startActivity(new Intent(this, NewUserGuideActivity.class));
					}else if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
						Intent intent=new Intent(this,MainActivity.class);
						intent.putExtra("Fragment", "live");
						startActivity(intent);
					}
					if(TextUtils.equals(getIntent().getStringExtra(loginFromKey), FindPwdIdActivity.class.getSimpleName())){
						setResult(RESULT_OK);
					}
				// Finishes 500 ms later through mainHandler; onDestroy cancels this if the
				// activity is already gone.
				mainHandler.postDelayed(this::finish, 500L);
			} else {
				Logger.error("UserLogin", "==0823 login failed->" + parser.getCode());
				// For code 1070103, account login shows a wrong id/password toast. A third-party
				// login instead goes on to open-platform registration.
				if (parser.getCode() == 1070103L) {
					if (loginType == 0) {
						CommonUtil.showToast(getString(R.string.kk_id_pwd_wrong));
					} else {
						Logger.error("UserLogin", "==0823 login failed-> gotoOpenPlatformRegister");
						gotoOpenPlatformRegister();
					}
				} else if(parser.getCode() == 1130110L && loginType > 0){
					loginType = 0;
					if (qqAuthListener != null) {
						Logger.info("UserLogin", "<---- qqAuthListener ---->");
						qqAuthListener.onCancel();
						qqAuthListener = null;
					}

					CommonUtil.showSingleButtonDialog(this, ErrorMessages.getMessage(parser.getCode()));
				} else if(parser.getCode() != 1130108L) {
					if (KKCommonApplication.getInstance().isTopActivity(this)) {
						String message = ErrorMessages.getMessage(parser.getCode());
						if(TextUtils.equals(getString(R.string.kk_error_unknow), message)) {
							Logger.error("UserLogin", "login error=" + parser.getCode());
							message = getString(R.string.kk_error_server_rc);
						}
						CommonDialog dialog = new CommonDialog.Builder(this)
								.setMessage(message)
								.setPositiveButtonRes(R.string.kk_retry, (diaog) -> {
									// Retry shows the loading dialog again and calls the login of
									// the loginer that matches loginType; for QQ it calls
									// reportLogin.
									showLoadingDialog();
									if(loginType == 2) {
										sinaLoginer.login();
									}else if (loginType == 1) {
										qqLoginer.reportLogin();
									}else if (loginType == 20) {
										weChatLoginer.login();
									}else if(loginType == 23) {
										aliLoginer.login();
									}
								})
								.build();
						dialog.show();

					}
				}

			}
			break;
		// State 10090 only shows the loading dialog.
		case 10090:
			showLoadingDialog();
			break;
		// State 2110 carries the WeChat SendAuth response as the parser extra. Only errCode 0 is
		// handled, by exchanging the code for tokens; any other errCode does nothing.
		case 2110:
			if (parser instanceof ParseResultHolder) {
				SendAuth.Resp resp = (SendAuth.Resp) ((ParseResultHolder) parser).getExtra();
				if (resp != null) {
					switch (resp.errCode) {
					case 0:
						final String code = resp.code;
						TaskQueue.getInstance().add(new WeChatAccessTokenReq(code,
										new ResultCallback<WeChatLoginParser>() {
											@Override
											public void onResult(WeChatLoginParser parser) {
												// On success the tokens are copied into
												// weChatLoginer's auth info, and login runs on
												// TaskExecutor, off the UI thread. Nothing happens
												// if the entity, the loginer or its auth info is
												// null.
												if (parser.isSuccess()) {
													if (parser.entity != null && weChatLoginer != null && weChatLoginer.getAuthInfo() != null) {
														weChatLoginer.getAuthInfo().accessToken = parser.entity.accessToken;
														weChatLoginer.getAuthInfo().openId = parser.entity.openId;
														weChatLoginer.getAuthInfo().unionId = parser.entity.unionId;
														weChatLoginer.getAuthInfo().refreshToken = parser.entity.refreshToken;
														TaskExecutor.getInstance().execute(() -> weChatLoginer.login());
													}
												} else {
													// The failure path switches to the UI thread,
													// because it touches the dialog and shows a toast.
													runOnUiThread(() -> {
														dismissLoadingDialog();
														CommonUtil.showToast(UserLogin.this,
																R.string.wechat_login_authorize_failure);
													});
												}
											}
										}));

						// While the token request runs, the dialog text changes to the authorizing
						// message.
						if (progressDialog != null) {
							progressDialog.setMessage(getString(R.string.wechat_login_authorize_loading));
							showLoadingDialog();
						}

						break;
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		Logger.info("UserLogin", "-----> onPause");
		super.onPause();
		StatManager.getInstance().sendNow();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		ContextWrapper wrapper = new ContextWrapper(newBase) {
			@Override
			public Object getSystemService(String name) {
				if(Context.AUDIO_SERVICE.equals(name)){
					return getApplicationContext().getSystemService(name);
				}
				return super.getSystemService(name);
			}
		};
		super.attachBaseContext(wrapper);
	}

	/**
	 * Opens the service agreement screen and logs an analytics code that depends on whether the
	 * screen was opened from Loading.
	 */
	private View.OnClickListener agreementClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.debug("clickOnAgreement", "clickOnAgreement .. .");
			Intent intent = new Intent(UserLogin.this, ServiceAgreementActivity.class);
			startActivity(intent);

			if (TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())) {
				RemarkReporter.insertNormalPage(UserLogin.this, "61", "6107");
			} else {
				RemarkReporter.insertNormalPage(UserLogin.this, "62", "6207");
			}
		}
	};
}
