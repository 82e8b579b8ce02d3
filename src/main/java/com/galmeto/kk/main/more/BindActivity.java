/*
 * Shows the account-binding settings screen, where the user binds or unbinds QQ, Weibo and WeChat,
 * and opens the phone, guard, password and identity-verification screens. On each resume,
 * refreshBindStatus rebuilds every row from AppSettings and the user profile, and loadVerifyInfo
 * fetches verification status. Clicks go through onClick to per-platform handlers. These check the
 * network and the canUnbind rules, then open either an unbind confirmation dialog or an auth flow.
 * QQ auth runs through the Tencent reAuth and QqLoginListener. WeChat auth runs through a
 * WXEntryActivity and then through responses handled in onResult: auth code (2110), token
 * exchange, user info (2109) and finally BindAccountReq. Both flows report to the shared
 * bindCallback, which branches on the bindType field.
 */
package com.galmeto.kk.main.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.http.GetUserCountRequest;
import com.galmeto.kk.http.GetUserVerifyInfoRequest;
import com.galmeto.kk.http.WeChatAccessTokenReq;
import com.galmeto.kk.http.WeixinUserInfoRequest;
import com.galmeto.kk.retrievepw.ForgotPassWordActivity;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kk.zmcert.DisplayPersonalActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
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
import com.galmeto.meshow.login.QqLoginListener;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.openplatform.share.AccountBindPlatform;
import com.galmeto.meshow.room.sns.httpparser.WeChatLoginParser;
import com.galmeto.meshow.room.sns.httpparser.WeChatUserInfoParser;
import com.galmeto.meshow.room.sns.req.BindAccountReq;
import com.galmeto.meshow.room.struct.RoomInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 绑定账。
 *
 */
@SuppressLint("ResourceAsColor")
public class BindActivity extends BaseActivity implements View.OnClickListener,ResultCallback<ResponseParser>{
	/**TAG */
	private final static String TAG = BindActivity.class.getSimpleName();
	/** 请求id **/
	private String requestId;
	/** 微信包名 **/
	private final String wechatPackageName = "com.tencent.mm";
	/** 微信下载地址 **/
	private final String wechatShareUrl = "http://weixin.qq.com/m";
	/** qq类型 **/
	private final int qqType = 1;
	/** 微博类型 **/
	private final int weiboType = 2;
	/** 腾讯QQ回调函数 */
	private QqLoginListener tencentListener;
	/**qq微博绑定**/
	private TextView weiboTextView;
	private ProgressBar weiboProgressBar;
	private LinearLayout weiboLayout;
	/**
	 * Set true by refreshBindStatus only when AppSettings reports Weibo bound, and reset to false
	 * only by a successful unbind; onWeiboBind uses it to choose between binding and unbinding.
	 */
	private boolean weiboBound;
	/**qq绑定**/
	private TextView qqTextView;
	private ProgressBar qqProgressBar;
	private LinearLayout qqLayout;
	/**
	 * Same rule as weiboBound, for QQ: refreshBindStatus can only raise it, and the unbind success
	 * path in showUnbindDialog clears it.
	 */
	private boolean qqBound;
	/**微信绑定**/
	private LinearLayout wechatLayout;
	private TextView wechatTextView;
	private ProgressBar wechatProgressBar;
	/**
	 * Same rule as weiboBound, for WeChat; bindCallback also sets it true after a successful
	 * WeChat BindAccountReq.
	 */
	private boolean wechatBound;
	/**进度对话框**/
	private LoadingProgressDialog progressDialog;
	/**手机绑定层**/
	private TextView phoneTextView;
	private ProgressBar phoneProgressBar;
	private LinearLayout phoneLayout;
	/**
	 * Copied from the user profile by refreshBindStatus; null or empty makes the phone row start
	 * identification instead of opening PhoneNumActivity.
	 */
	private String phoneNumber;
	/**认证**/
	private View verifyView;
	private ProgressBar verifyProgressBar;
	private TextView verifyTextView;
	/**绑定守护层**/
	private LinearLayout passwordLayout;
	private TextView guardTextView;
	/**
	 * Passed to PhoneNumActivity as the isPhoneBind extra.
	 */
	private boolean phoneBound = false;//手机是否绑定成功
	/**手机是否已认证**/
	private boolean phoneIdentified = false;
	/**未绑定提示**/
	private UnbindPopup activityHelper;
	/**
	 * Wraps the root view; onWeixinBind ignores taps while this popup is showing.
	 */
	private RoomPopup rootViewHelper;
	/**
	 * Null until a GetUserVerifyInfoRequest succeeds; onVerifyClick refetches instead of acting
	 * while it is null.
	 */
	private UserVerifyInfo verifyInfo;
	/**绑定帐号**/
	private int bindType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_count_bind);
		// Registers under the key "BindActivity"; onResult sends state 100890 to the same key to
		// show the WeChat spinner.
		if (requestId == null) {
			requestId = RequestDispatcher.getInstance().registerForKey(this,
					"BindActivity");
		}
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.verbose(TAG, ">>>>>>>>>>>>>>>>>>onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume on every resume, so returning from the bind, phone, guard or
		// password screens shows fresh settings and refetches verification info.
		refreshBindStatus();
		super.onResume();
		RemarkReporter.insertNormalPage(this, "162", "99");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		RemarkReporter.insertNormalPage(this, "162", "97");
	}

	/**
	 * Must run in onCreate before the first onResume, because refreshBindStatus dereferences every
	 * view field assigned here.
	 */
	private void initViews() {
		TextView textView = (TextView) findViewById(R.id.kk_title_text);
		textView.setText(R.string.more_count_bind);
		ImageView backImageView = (ImageView) findViewById(R.id.left_bt);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				RemarkReporter.insertNormalPage(BindActivity.this, "162", "98");
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		qqTextView = (TextView) findViewById(R.id.kk_count_bind_qq_tv);
		wechatTextView = (TextView) findViewById(R.id.kk_count_bind_wechat_tv);
		weiboTextView = (TextView) findViewById(R.id.kk_count_bind_weibo_tv);
		qqProgressBar = (ProgressBar) findViewById(R.id.kk_count_bind_qq_pb);
		weiboProgressBar = (ProgressBar) findViewById(R.id.kk_count_bind_weibo_pb);
		wechatProgressBar = (ProgressBar) findViewById(R.id.kk_count_bind_wechat_pb);
		rootViewHelper = new RoomPopup(findViewById(R.id.rootview));
		activityHelper = new UnbindPopup(this);
		phoneTextView = (TextView) findViewById(R.id.kk_count_bind_phone_tv);
		phoneProgressBar = (ProgressBar) findViewById(R.id.kk_count_bind_phone_pb);
		phoneLayout = (LinearLayout) findViewById(R.id.kk_count_bind_phone_ll);
		phoneLayout.setOnClickListener(this);
		qqLayout = (LinearLayout) findViewById(R.id.kk_count_bind_qq_ll);
		qqLayout.setOnClickListener(this);
		wechatLayout = (LinearLayout) findViewById(R.id.kk_count_bind_wechat_ll);
		wechatLayout.setOnClickListener(this);
		weiboLayout = (LinearLayout) findViewById(R.id.kk_count_bind_weibo_ll);
		weiboLayout.setOnClickListener(this);
		// The guard row gets its listener here, but refreshBindStatus shows it only when a phone
		// number exists.
		findViewById(R.id.kk_count_bind_guard_ll).setOnClickListener(this);
		guardTextView = (TextView) findViewById(R.id.kk_count_bind_guard_tv);
		passwordLayout = (LinearLayout) findViewById(R.id.kk_count_bind_password_ll);
		passwordLayout.setOnClickListener(this);
		
		verifyView = findViewById(R.id.kk_count_verify_view);
		verifyView.setOnClickListener(this);
		verifyTextView = (TextView)findViewById(R.id.kk_count_verify_tv);
		verifyProgressBar = (ProgressBar)findViewById(R.id.kk_count_verify_pb);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		switch (viewId) {
			case R.id.kk_count_bind_guard_ll:
				startActivity(new Intent(this, BindGuardActivity.class));
				RemarkReporter.insertNormalPage(this, "162", "16201");
				break;
			case R.id.kk_count_bind_password_ll:
				// A real, non-default password opens ResetPassword for request code 1, which
				// onActivityResult handles. Otherwise SetPassword opens with no result expected.
				if(AppSettings.getInstance().hasPassword() && !AppSettings.getInstance().isDefaultPassword()){
					startActivityForResult(new Intent(this,ResetPassword.class), 1);
					RemarkReporter.insertNormalPage(this, "162", "16203");
				}else{
					startActivity(new Intent(this, SetPassword.class));
				}
				break;
			case R.id.kk_count_bind_phone_ll:
			{
				// With no phone number, the row starts identification; otherwise PhoneNumActivity
				// receives the number and both phone flags as extras.
				if (TextUtils.isEmpty(phoneNumber)) {
					onPhoneIdentify(view);
				} else {
					Intent intent = new Intent(this, PhoneNumActivity.class);
					intent.putExtra("PHONE_NUM", phoneNumber);
					intent.putExtra("isPhoneIdentify", phoneIdentified);
					intent.putExtra("isPhoneBind", phoneBound);
					startActivity(intent);
					RemarkReporter.insertNormalPage(this, "162", "16202");
				}
				break;
			}
			case R.id.kk_count_bind_qq_ll:
				onQQBind(view);
				break;
			case R.id.kk_count_bind_wechat_ll:
				onWeixinBind(view);
				break;
			case R.id.kk_count_bind_weibo_ll:
				onWeiboBind(view);
				break;
			case R.id.kk_count_verify_view:
				onVerifyClick();
			default:
				break;
		}
	}

	/**
	 * The first click after a failed or pending load only retries the fetch. After that, the
	 * phone-binding prompt takes priority, and only verifyStatus 2 opens DisplayPersonalActivity
	 * with the info as an extra keyed by the class's simple name; any other status does nothing.
	 */
	private void onVerifyClick() {
		if (verifyInfo == null) {
			loadVerifyInfo();
			return;
		}

		if (CommonUtil.needsPhoneBinding()) {
			CommonUtil.showNeedBindPhoneDialog(BindActivity.this, R.string.kk_ask_check_phone);
		} else if (verifyInfo.verifyStatus == 2) {
			Intent intent = new Intent(this, DisplayPersonalActivity.class);
			intent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
			startActivity(intent);
		}
	}

	/**
	 * Decides whether the user may drop Weibo when it is bound. Unbinding is refused only when
	 * loginType is not -1, neither QQ nor WeChat is bound with a non-empty account or openId, and
	 * there is no user name. Example: loginType 1, QQ and WeChat unbound, empty user name gives
	 * false. Callers here reach it only when Weibo is bound.
	 */
	private boolean canUnbindWeibo(){
		boolean canUnbind = true;
		int loginType = AppSettings.getInstance().getLoginType();
		if(weiboBound){//已经绑定
			if(loginType != -1 && (!qqBound || TextUtils.isEmpty(AppSettings.getInstance().getQqAccount()))
					&& (!wechatBound || TextUtils.isEmpty(AppSettings.getInstance().getWechatOpenId()))
					&& TextUtils.isEmpty(AppSettings.getInstance().getUserName())){
				canUnbind = false;
			}
		}else{
			if(TextUtils.isEmpty(AppSettings.getInstance().getUserName())){
				canUnbind = false;
			}
		}
		return canUnbind;
	}
	/**
	 * Same rule as canUnbindWeibo, but for WeChat: the fallbacks checked are a bound Weibo with an
	 * account, a bound QQ with an account, or a non-empty user name.
	 */
	private boolean canUnbindWechat(){
		boolean canUnbind = true;
		int loginType = AppSettings.getInstance().getLoginType();
		if(wechatBound){//已经绑定
			if(loginType != -1 && (!weiboBound || TextUtils.isEmpty(AppSettings.getInstance().getWeiboAccount()))
					&& (!qqBound || TextUtils.isEmpty(AppSettings.getInstance().getQqAccount()))
					&& TextUtils.isEmpty(AppSettings.getInstance().getUserName())){
				canUnbind = false;
			}
		}else{
			if(TextUtils.isEmpty(AppSettings.getInstance().getUserName())){
				canUnbind = false;
			}
		}
		return canUnbind;
	}
	/**
	 * Same rule as canUnbindWeibo, but for QQ: the fallbacks are a bound Weibo with an account, a
	 * bound WeChat with an openId, or a user name.
	 */
	private boolean canUnbindQq(){
		boolean canUnbind = true;
		int loginType = AppSettings.getInstance().getLoginType();
		if(qqBound){//已经绑定
			if(loginType != -1 && (!weiboBound || TextUtils.isEmpty(AppSettings.getInstance().getWeiboAccount()))
					&& (!wechatBound || TextUtils.isEmpty(AppSettings.getInstance().getWechatOpenId()))
					&& TextUtils.isEmpty(AppSettings.getInstance().getUserName())){
				canUnbind = false;
			}
		}else{
			if(TextUtils.isEmpty(AppSettings.getInstance().getUserName())){
				canUnbind = false;
			}
		}
		return canUnbind;
	}
	/**
	 * 微信绑定。
	 *
	 * @param view
	 */
	public void onWeixinBind(View view) {
		if (!rootViewHelper.isShowing()) {
			// A network type above 0 is treated as online; anything else shows the no-network
			// toast and starts nothing.
			if(CommonUtil.getNetworkType(this) > 0){
				if(!wechatBound){//未绑定
					startWechatBind();
				}else {
					if(canUnbindWechat()){
						// 20 is the WeChat type code used throughout this class, alongside qqType
						// (1) and weiboType (2).
						showUnbindDialog(20);
					}else{
						CommonUtil.showToast(this,R.string.more_count_un_bind_failed_un);
					}
				}
			}else{
				CommonUtil.showToast(this, R.string.kk_error_no_network);
			}
		}
	}
	/**
	 * QQ绑定。
	 *
	 * @param view
	 */
	public void onQQBind(View view) {
		if(CommonUtil.getNetworkType(this) > 0){
			if(!qqBound){//未绑定
				startQqBind();
			}else {
				if(canUnbindQq()){
					showUnbindDialog(qqType);
				}else{
					CommonUtil.showToast(this,R.string.more_count_un_bind_failed_un);
				}
			}
		}else{
			CommonUtil.showToast(this, R.string.kk_error_no_network);
		}
	}
	/**
	 * QQ微博绑定。
	 *
	 * @param view
	 */
	public void onWeiboBind(View view) {
		if(CommonUtil.getNetworkType(this) > 0){
			if(!weiboBound){//未绑定
				// Binding Weibo only records bindType here, so bindCallback would take its Weibo
				// branch for the next result.
				prepareWeiboBind();
				RemarkReporter.insertNormalPage(this, "162", "16203");
			}else {
				if(canUnbindWeibo())
					showUnbindDialog(weiboType);
				else
					CommonUtil.showToast(this,R.string.more_count_un_bind_failed_un);
			}
		}else{
			CommonUtil.showToast(this, R.string.kk_error_no_network);
		}
	}
	/**
	 * 手机认证/绑定。
	 *
	 * @param view
	 */
	public void onPhoneIdentify(View view) {
		if(CommonUtil.getNetworkType(this) > 0){
			// Acts only when the phone is not yet identified. ForgotPassWordActivity receives a
			// fixed phoneSmsType value and a "from" tag made of this class's simple name plus
			// IDENTIFY_PHONE.
			if(!phoneIdentified){//未认证
				Intent intent = new Intent(this,ForgotPassWordActivity.class);
				intent.putExtra("phoneSmsType", 40000025);
				intent.putExtra("BindActivity", BindActivity.class.getSimpleName());
				intent.putExtra("from", BindActivity.class.getSimpleName()+"IDENTIFY_PHONE");
				startActivity(intent);
			}
		}else{
			CommonUtil.showToast(this, R.string.kk_error_no_network);
		}
	}
	/**
	 * 显示取消绑定对话框。
	 */
	public void showUnbindDialog(final int type) {
		// A type other than qqType, weiboType or 20 leaves titleStrId at 0, so no dialog is shown.
		int titleStrId = 0;
		int infoStrId = 0;
		switch (type) {
			case qqType:
				titleStrId = R.string.not_bind_qq_title;
				infoStrId = R.string.not_bind_qq_info;
				break;
			case weiboType:
				titleStrId = R.string.not_bind_weibo_title;
				infoStrId = R.string.not_bind_weibo_info;
				break;
			case 20:
				titleStrId = R.string.not_bind_weixin_title;
				infoStrId = R.string.not_bind_weixin_info;
				break;
		}
		if (titleStrId != 0) {
			new CommonDialog.Builder(this).setTitleRes(titleStrId).setMessageRes(infoStrId)
					.setPositiveButtonRes(R.string.not_bind_phone, dialog -> {
						// The progress dialog is stored in progressDialog so the callback can
						// close it through dismissProgress before handling the result.
						progressDialog = CommonUtil.showProgress(BindActivity.this, null,
								getString(R.string.more_count_unbinding), false, false);
						// The request carries the platform type; its SimpleParser result decides
						// whether local and stored bind state are cleared.
						TaskQueue.getInstance().add(new GetUserCountRequest(this, new ResultCallback<SimpleParser>() {
							@Override
							public void onResult(SimpleParser parser) throws Exception {
								dismissProgress();
								if (parser.isSuccess()) {
									switch (type) {
										case qqType:
											qqTextView.setVisibility(View.VISIBLE);
											qqProgressBar.setVisibility(View.INVISIBLE);
											// On success, login through this platform is disabled,
											// the login account switches to another platform where
											// allowed, and the bound flag is cleared both in the
											// field and in AppSettings.
											AppSettings.getInstance().setQqLoginEnabled(false);
											useWeiboAccount();
											qqBound = false;
											AppSettings.getInstance().setQqBound(false);
											qqTextView.setText(R.string.kk_count_bind_bind);
											CommonUtil.showToast(BindActivity.this, getString(R.string.more_count_un_bind_success));
											break;
										case weiboType:
											weiboTextView.setVisibility(View.VISIBLE);
											weiboProgressBar.setVisibility(View.INVISIBLE);
											AppSettings.getInstance().setWeiboLoginEnabled(false);
											useQqAccount();
											weiboBound = false;
											AppSettings.getInstance().setWeiboBound(false);
											weiboTextView.setText(R.string.more_count_bind_account_none);
											CommonUtil.showToast(BindActivity.this, getString(R.string.more_count_un_bind_success));
											break;
										case 20:
											wechatTextView.setVisibility(View.VISIBLE);
											wechatProgressBar.setVisibility(View.INVISIBLE);
											AppSettings.getInstance().setWechatLoginEnabled(false);
											useWechatAccount();
											wechatBound = false;
											AppSettings.getInstance().setWechatBound(false);
											wechatTextView.setText(R.string.more_count_bind_account_none);
											CommonUtil.showToast(BindActivity.this, getString(R.string.more_count_un_bind_success));
											break;
									}
								} else if (parser.getCode() == 1100102L || parser.getCode() == 1100103L) {
									CommonUtil.showToast(BindActivity.this, R.string.more_count_un_bind_failed_un);
								} else {
									CommonUtil.showToast(BindActivity.this, R.string.more_count_un_bind_failed);
								}
							}

						}, type));
					}).build().show();
		}
	}

	/**
	 * 开始QQ绑定。
	 */
	private void startQqBind() {
		// bindType must be set before reAuth so that bindCallback takes the QQ branch.
		// tencentListener is kept so onActivityResult can forward the Tencent result to it.
		bindType = qqType;
		tencentListener = new QqLoginListener(this,new AccountBindPlatform(this, 1,null,null, bindCallback));
		RoomUtils.getTencent().reAuth(BindActivity.this, "all", tencentListener);
		RemarkReporter.insertNormalPage(this, "162", "16202");
	}
	/**
	 * 开始微信绑定。
	 */
	private void startWechatBind() {
		// Returns early, leaving bindType unchanged, when WeChat is missing or too old;
		// checkWechatInstalled has already shown a dialog in that case.
		if (checkWechatInstalled()) {
			bindType = 20;
			try {
				// The entry activity is looked up by name under this app's package at runtime; if
				// the class is absent, only a stack trace is printed and no auth starts.
				Intent intent = new Intent(this, Class.forName(getPackageName() + ".wxapi.WXEntryActivity"));
				intent.putExtra("loginType", "wechat_login");
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 开始QQ微博绑定。
	 */
	private void prepareWeiboBind() {
		bindType = weiboType;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and clearing requestId stops RequestDispatcher from delivering further
		// results to this destroyed activity.
		RequestDispatcher.getInstance().unregister(requestId);
		requestId = null;
		RoomUtils.getTencent().releaseResource();
	}

	@SuppressLint("ResourceAsColor")
	private void refreshBindStatus(){
		weiboProgressBar.setVisibility(View.INVISIBLE);
		weiboTextView.setVisibility(View.VISIBLE);
		qqProgressBar.setVisibility(View.INVISIBLE);
		qqTextView.setVisibility(View.VISIBLE);
		wechatProgressBar.setVisibility(View.INVISIBLE);
		wechatTextView.setVisibility(View.VISIBLE);

		// The verify row shows a spinner until loadVerifyInfo succeeds; on failure the spinner
		// stays.
		verifyProgressBar.setVisibility(View.VISIBLE);
		verifyTextView.setVisibility(View.GONE);
		loadVerifyInfo();

		// These blocks only ever set the bound fields true. A platform unbound elsewhere keeps its
		// old true value until showUnbindDialog clears it.
		if(AppSettings.getInstance().isWeiboBound()){//已经绑定
			weiboBound = true;
			weiboTextView.setText(R.string.kk_count_bind_bind_is);
		}else{
			weiboTextView.setText(R.string.kk_count_bind_bind);
		}
		if(AppSettings.getInstance().isWechatBound()){//已经绑定
			wechatBound = true;
			wechatTextView.setText(R.string.kk_count_bind_bind_is);
		}else{
			wechatTextView.setText(R.string.kk_count_bind_bind);
		}
		if(AppSettings.getInstance().isQqBound()){//已经绑定
			qqBound = true;
			qqTextView.setText(R.string.kk_count_bind_bind_is);
		}else{
			qqTextView.setText(R.string.kk_count_bind_bind);
		}
		phoneProgressBar.setVisibility(View.INVISIBLE);
		phoneTextView.setVisibility(View.VISIBLE);

		// A null profile gives a null number, which is treated the same as an empty one.
		phoneNumber = AppSettings.getInstance().getUserProfile()!=null?AppSettings.getInstance().getUserProfile().getPhoneNumber():null;
		if(TextUtils.isEmpty(phoneNumber)){//手机号标识码
			phoneIdentified = false;
			phoneTextView.setText(R.string.more_count_phone_identify_none);
			phoneTextView.setTextColor(getResources().getColor(R.color.kk_ffb300));
			phoneLayout.setClickable(true);
		}else{
			// The guard row appears only when a phone number exists; the else branch at the guard
			// check below hides it.
			findViewById(R.id.kk_count_bind_guard_ll).setVisibility(View.VISIBLE);
			phoneIdentified = true;
			phoneTextView.setTextColor(getResources().getColor(R.color.kk_999999));
			phoneTextView.setText(CommonUtil.maskIdNumber(phoneNumber));
			phoneLayout.setClickable(true);
		}
		
		if(!TextUtils.isEmpty(phoneNumber)){
			// getUserProfile is non-null here, because a non-empty phoneNumber could only come
			// from a non-null profile above. guardStatus 0 shows kk_count_bind_guard_is in the
			// accent color; any other value shows kk_count_bind_guard_none in grey.
			if(AppSettings.getInstance().getUserProfile().getGuardStatus()==0){
				guardTextView.setTextColor(getResources().getColor(R.color.kk_ffb300));
				guardTextView.setText(R.string.kk_count_bind_guard_is);
			}else{
				guardTextView.setTextColor(getResources().getColor(R.color.kk_999999));
				guardTextView.setText(R.string.kk_count_bind_guard_none);
			}
		}else{
			findViewById(R.id.kk_count_bind_guard_ll).setVisibility(View.GONE);
		}

		// Visitors keep whatever password-row label the layout defines; other users get the change
		// or set wording, using the same test onClick uses.
		if (!AppSettings.getInstance().isVisitor()) {
			Logger.info(TAG,"godeye !!hasPassWord=" + AppSettings.getInstance().hasPassword());
			if (AppSettings.getInstance().hasPassword() && !AppSettings.getInstance().isDefaultPassword()) {
				((TextView) findViewById(R.id.kk_count_bind_guard_pwd_text)).setText(R.string.kk_count_bind_password);
			}else {
				((TextView) findViewById(R.id.kk_count_bind_guard_pwd_text)).setText(R.string.kk_main_set_pwd_dialog_title);
			}

			
		}
	}


	/**
	 * Shared result handler for QQ binding (through AccountBindPlatform) and WeChat binding
	 * (through BindAccountReq). The branch is picked by the current bindType, not by anything in
	 * the response, so bindType must be set before a bind starts. Code 1090102 shows its own toast
	 * and also turns off login for that platform.
	 */
	private ResultCallback<SimpleParser> bindCallback = new ResultCallback<SimpleParser>() {
		@Override
		public void onResult(SimpleParser parser) throws Exception {
			switch (bindType) {
				case qqType:
					// The spinner is hidden and the text shown before the outcome is checked, so a
					// row never stays spinning after any result.
					qqProgressBar.setVisibility(View.GONE);
					qqTextView.setVisibility(View.VISIBLE);
					if (parser.isSuccess()) {
						qqBound = true;
						AppSettings.getInstance().setQqBound(true);
						qqTextView.setText(R.string.kk_count_bind_bind_is);
						CommonUtil.showToast(BindActivity.this, R.string.more_count_bind_success_qq);
					} else if (parser.getCode() == 1090102L) {
						CommonUtil.showToast(BindActivity.this, R.string.kk_count_bind_toast);
						AppSettings.getInstance().setQqLoginEnabled(false);
					} else {
						CommonUtil.showToast(BindActivity.this, R.string.bind_failed);
					}
					break;
				case weiboType:
					weiboProgressBar.setVisibility(View.GONE);
					weiboTextView.setVisibility(View.VISIBLE);
					if (parser.isSuccess()) {
						weiboBound = true;
						AppSettings.getInstance().setWeiboBound(true);
						weiboTextView.setText(R.string.kk_count_bind_bind_is);
						CommonUtil.showToast(BindActivity.this, R.string.more_count_bind_success_weibo);
					} else if (parser.getCode() == 1090102L) {
						CommonUtil.showToast(BindActivity.this, R.string.kk_count_bind_toast);
						AppSettings.getInstance().setWeiboLoginEnabled(false);
					} else {
						CommonUtil.showToast(BindActivity.this, R.string.bind_failed);
					}
					break;
				case 20:
					wechatProgressBar.setVisibility(View.GONE);
					wechatTextView.setVisibility(View.VISIBLE);
					if (parser.isSuccess()) {
						wechatBound = true;
						AppSettings.getInstance().setWechatBound(true);
						wechatTextView.setText(R.string.kk_count_bind_bind_is);
						CommonUtil.showToast(BindActivity.this, R.string.more_count_bind_success_weixin);
					} else if (parser.getCode() == 1090102L) {
						CommonUtil.showToast(BindActivity.this, R.string.kk_count_bind_toast);
						AppSettings.getInstance().setWechatLoginEnabled(false);
					} else {
						CommonUtil.showToast(BindActivity.this, R.string.bind_failed);
					}
					break;
			}
		}
	};

	/**
	 * On success, verifyInfo is replaced and the label is chosen by status: 0 or 3 shows
	 * kk_payee_verify_now, 2 shows kk_payee_verify_pass, and anything else shows
	 * kk_payee_un_verify. On failure it returns before touching the views, so the spinner stays
	 * and verifyInfo keeps its previous value.
	 */
	private void loadVerifyInfo() {
		TaskQueue.getInstance().add(new GetUserVerifyInfoRequest(this, new ResultCallback<GenericParser<UserVerifyInfo>>() {
			@Override
			public void onResult(GenericParser<UserVerifyInfo> response) throws Exception {
				if (response.isSuccess()) {
					verifyInfo = response.getData();
				} else {
					return;
				}
				verifyProgressBar.setVisibility(View.GONE);
				verifyTextView.setVisibility(View.VISIBLE);

				if (verifyInfo.verifyStatus == 0
						|| verifyInfo.verifyStatus == 3) {
					verifyTextView.setText(getString(R.string.kk_payee_verify_now));
				} else if (verifyInfo.verifyStatus == 2) {
					verifyTextView.setText(getString(R.string.kk_payee_verify_pass));
				} else {
					verifyTextView.setText(getString(R.string.kk_payee_un_verify));
				}
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode,resultCode, result);
		// Only the Tencent request code 11101 with non-null data and an active listener is
		// forwarded to the QQ SDK; all other results continue to the switch below.
		if(result != null && tencentListener != null && requestCode == 11101){
			Tencent.onActivityResultData(requestCode,resultCode, result, tencentListener);
		}
		switch (requestCode){
			// Request 1 is ResetPassword. On RESULT_OK, UserLogin is started for request 2, and
			// this screen reports RESULT_OK and finishes right away.
			case 1:
				if(resultCode == RESULT_OK){
					startActivityForResult(new Intent(this, UserLogin.class), 2);
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 2:
				if(resultCode == RESULT_OK){
					setResult(RESULT_OK);
					finish();
				}
				break;
		}
	}

	/**
	 * @return 检查微信是否安装
	 */
	public boolean checkWechatInstalled() {
		// A NameNotFoundException leaves packageInfo null, which is how a missing WeChat install
		// is detected.
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(wechatPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//提示用户安装微信
		if (packageInfo == null) {
			showWechatDialog(this, R.string.wechat_not_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm);
			return false;
		}
		//要求微信版本兼容sdk
		IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
		// An installed WeChat whose supported API level is below this threshold gets the update
		// dialog instead of starting auth.
		if (wxapi.getWXAppSupportAPI() < 570425345) {
			showWechatDialog(this, R.string.wechat_update_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm);
			return false;
		}
		return true;
	}

	/**
	 * 微信安装/升级提示对话框，确定后打开微信下载页面
	 */
	private void showWechatDialog(Context context, int meassageId, int tipId, int confirmId, int cancelId) {
		// Only the message and confirm texts are applied; tipId and cancelId are accepted but not
		// passed to the builder.
		new CommonDialog.Builder(context).setMessageRes(meassageId).setPositiveButtonRes(confirmId, dialog -> {
			openWechatSite();
		}).build().show();
	}

	/**
	 * 关闭对话框。
	 */
	private void dismissProgress() {
		// Clearing the reference after dismissal makes repeat calls no-ops; an exception from
		// dismiss is only printed.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启微信下载页面
	 */
	private void openWechatSite() {
		try {
			// ACTION_VIEW with CATEGORY_BROWSABLE on wechatShareUrl opens a browser; failures such
			// as no handler are printed, not rethrown.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			Uri content_url = Uri.parse(wechatShareUrl);
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消绑定微博后，若当前登录方式不是微信或微博，改用qq账号
	 */
	private void useQqAccount(){
		// Called after a Weibo unbind. It switches only when loginType is not -1, 20 or weiboType.
		// For example, loginType 1 re-sets the QQ account with type 1, while loginType 20 leaves
		// the login account alone. A null QQ account is only logged.
		int loginType = AppSettings.getInstance().getLoginType();
		if(loginType != -1
				&& loginType != 20
				&& loginType != weiboType){
			String account = AppSettings.getInstance().getQqAccount();
			if(account != null)
				AppSettings.getInstance().setLoginAccount(account, qqType);
			else
				Logger.error(TAG, "just one usable account unbind....");
		}
	}

	/**
	 * 取消绑定qq后，若当前登录方式不是微信或qq，改用qq微博账号
	 */
	private void useWeiboAccount(){
		// Called after a QQ unbind. It switches to the Weibo account with weiboType only when
		// loginType is not -1, 20 or qqType; a null account is only logged.
		int loginType = AppSettings.getInstance().getLoginType();
		if(loginType != -1
				&& loginType != 20
				&& loginType != qqType){
			String account = AppSettings.getInstance().getWeiboAccount();
			if(account != null)
				AppSettings.getInstance().setLoginAccount(account, weiboType);
			else
				Logger.error(TAG, "just one usable account unbind....");
		}
	}

	/**
	 * 取消绑定微信后，若当前登录方式不是qq或微博，改用微信账号
	 */
	private void useWechatAccount(){
		// Called after a WeChat unbind. It sets the WeChat account with type 20 only when
		// loginType is not -1, qqType or weiboType; a null account is only logged.
		int loginType = AppSettings.getInstance().getLoginType();
		if(loginType != -1
				&& loginType != qqType
				&& loginType != weiboType){
			String account = AppSettings.getInstance().getWechatAccount();
			if(account != null)
				AppSettings.getInstance().setLoginAccount(account, 20);
			else
				Logger.error(TAG, "just one usable account unbind....");
		}
	}

	@Override
	public void onResult(ResponseParser responseParser) throws Exception {
		// Dispatches on the response state. The WeChat chain arrives as 2110 then 2109; 100890,
		// 10088 and 10089 only show spinners; 10001043 and 10005001 refresh bind status.
		switch (responseParser.getState()) {
			case 2109:
				// The cast happens before the success check, so any state-2109 response must be a
				// WeChatUserInfoParser.
				final RoomInfo wechatLoginEntiy = ((WeChatUserInfoParser) responseParser).entity;
				if (responseParser.isSuccess() && wechatLoginEntiy != null) {
					Logger.info(TAG,"wechatLoginEntiy = " + wechatLoginEntiy.toString());
					// The spinner is shown first, then BindAccountReq is queued from a
					// TaskExecutor thread with the WeChat openId and type 20. Its result goes to
					// bindCallback, which must still hold bindType 20.
					RequestDispatcher.getInstance().sendToKey("BindActivity", 100890, new Object[0]);
					TaskExecutor.getInstance().execute(() -> 
							TaskQueue.getInstance().add(new BindAccountReq(BindActivity.this,bindCallback, wechatLoginEntiy.openId, 20)));

				} else {
					runOnUiThread(() -> {
						// A synthetic code -1 is neither success nor 1090102. With bindType 20,
						// bindCallback therefore hides the WeChat spinner and shows the
						// bind_failed toast.
						SimpleParser parser = new SimpleParser();
						parser.setCode(-1);
						try {
							bindCallback.onResult(parser);
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
				}
				break;
			case 2110:
				if (responseParser instanceof ParseResultHolder) {
					// State 2110 carries the WeChat SendAuth.Resp in the parser's extra; a null
					// response ends handling without any UI change.
					final SendAuth.Resp rp = (SendAuth.Resp) ((ParseResultHolder) responseParser).getExtra();
					if (rp == null) {
						return;
					}
					switch (rp.errCode) {
						case BaseResp.ErrCode.ERR_OK:// 用户同意
							Logger.debug(TAG, "===051818 WECHAT_REQUEST_TOKEN code received");
							// The auth code is exchanged for a token, and the openId, token,
							// unionId and expiry are stored in CommonSetting before user info
							// is requested with that openId and token.
							TaskQueue.getInstance().add(new WeChatAccessTokenReq(rp.code, new ResultCallback<WeChatLoginParser>() {
								@Override
								public void onResult(WeChatLoginParser responseParser) {
									if (responseParser.isSuccess()) {
										if (responseParser.entity != null) {
											Logger.info(TAG,"wechatEntiy received");
											CommonSetting.getInstance().setWxInfo(responseParser.entity.openId, responseParser.entity.accessToken, responseParser.entity.unionId, responseParser.entity.expiresIn);
											TaskQueue.getInstance().add(new WeixinUserInfoRequest(responseParser.entity.accessToken, responseParser.entity.openId));
										}
									} else {
										// Token failure arrives in a request callback, so the
										// WeChat row reset and toast are posted to the UI thread.
										runOnUiThread(() -> {
											wechatProgressBar.setVisibility(View.GONE);
											wechatTextView.setVisibility(View.VISIBLE);
											CommonUtil.showToast(BindActivity.this, getString(R.string.kk_error_weibo_server));
										});
									}
								}
							}));
							break;
						// Denial and cancel reset the WeChat row and show the same server-error
						// toast; any other errCode leaves the row as it is.
						case BaseResp.ErrCode.ERR_AUTH_DENIED:
						case BaseResp.ErrCode.ERR_USER_CANCEL:
							wechatProgressBar.setVisibility(View.GONE);
							wechatTextView.setVisibility(View.VISIBLE);
							CommonUtil.showToast(this, getString(R.string.kk_error_weibo_server));
							break;
					}
				}
				break;
			case 100890:
				wechatProgressBar.setVisibility(View.VISIBLE);
				wechatTextView.setVisibility(View.INVISIBLE);
				break;
			case 10088:
				qqProgressBar.setVisibility(View.VISIBLE);
				qqTextView.setVisibility(View.INVISIBLE);
				break;
			case 10001043:
			case 10005001:  {
				// Success rebuilds every row; failure shows a toast and zeroes the counter first.
				if (responseParser.isSuccess()) {
					refreshBindStatus();
				} else {
					CommonUtil.showToast(this, R.string.kk_get_bindaccount_failed);
					pendingRequests = 0;
				}
				// The counter never stays negative. Example: with pendingRequests 0, a success
				// decrements it to -1, which is reset to 0 and closes the progress dialog.
				if (--pendingRequests <= 0) {
					pendingRequests = 0;
					dismissProgress();
				}
				break;
			}
			case 10089:
				weiboProgressBar.setVisibility(View.VISIBLE);
				weiboTextView.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/** 未完成的绑定状态请求数 */
	private int pendingRequests;
}
