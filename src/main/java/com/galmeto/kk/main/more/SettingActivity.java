/*
 * Account settings screen: shows phone-binding and guard status, labels the password row as set or
 * change, and opens the about, bind and password screens. onCreate registers with
 * RequestDispatcher so that onResult receives server responses; onDestroy unregisters it. onResume
 * rebuilds all status text from the AppSettings user profile and shows the logout row only to
 * non-visitors. Logout runs in one of two ways: a background CommonSetting logout when there is no
 * third-party token, or LoginManager otherwise. A -65516 result finishes the screen and queues a
 * guest login.
 */
package com.galmeto.kk.main.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.http.MobileGuestLoginRequest;
import com.galmeto.kk.retrievepw.ForgotPassWordActivity;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.statistics.StatManager;
import com.galmeto.kkcommon.CommonSetting;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private LoadingProgressDialog progressDialog;
    private final String tag = SettingActivity.class.getSimpleName();

    private RelativeLayout loginView;

    /**
     * The id returned by RequestDispatcher.register, kept so onDestroy can unregister; it is null
     * once unregistered.
     */
    private String requestId;
    private TextView guardStatusText;
    private TextView phoneStatusText;
    private ProgressBar phoneProgress;
    private LinearLayout phoneBindLayout;
    /**
     * Cached by refreshBindStatus from the profile; onClick uses it to choose between the identify
     * flow and the phone detail screen.
     */
    private String phoneNum;
    private boolean isPhoneBind = false;
    /**
     * True exactly when refreshBindStatus found a non-empty phone number.
     */
    private boolean isPhoneIdentify = false;
    /**
     * Number of bind-status responses still expected before the progress dialog is dismissed;
     * values below zero are clamped back to 0.
     */
    private int pendingRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_setting);
        initViews();
        // Registration happens after initViews, so any callback that updates views finds them
        // already looked up.
        requestId = RequestDispatcher.getInstance().register(this);
    }

    private void initViews() {
        // The title-bar back button finishes the screen and then reports the page event.
        initTitleBar(getString(R.string.menu_setting_text), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                RemarkReporter.insertNormalPage(SettingActivity.this, "160","98");
            }
        }, null);

        guardStatusText = (TextView) findViewById(R.id.kk_count_bind_guard_tv);
        phoneStatusText = (TextView) findViewById(R.id.kk_count_bind_phone_tv);
        phoneProgress = (ProgressBar) findViewById(R.id.kk_count_bind_phone_pb);

        findViewById(R.id.kk_count_bind_guard_ll).setOnClickListener(this);

        phoneBindLayout = (LinearLayout) findViewById(R.id.kk_count_bind_phone_ll);
        phoneBindLayout.setOnClickListener(this);
        findViewById(R.id.kk_count_bind_password_ll).setOnClickListener(this);
        findViewById(R.id.about_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A network type above 0 is treated as connected; otherwise only a toast is shown.
                if (CommonUtil.getNetworkType(SettingActivity.this) > 0) {
                    Intent intent = new Intent(SettingActivity.this, About.class);
                    startActivity(intent);
                    RemarkReporter.insertNormalPage(SettingActivity.this, "160", "16008");
                } else {
                    CommonUtil.showToast(SettingActivity.this, R.string.kk_error_no_network);
                }
            }
        });

        loginView = (RelativeLayout) findViewById(R.id.login_view);
    }

    @SuppressLint("ResourceAsColor")
    private void refreshBindStatus() {
        phoneProgress.setVisibility(View.INVISIBLE);
        phoneStatusText.setVisibility(View.VISIBLE);
        phoneNum = AppSettings.getInstance().getUserProfile() != null
                ? AppSettings.getInstance().getUserProfile().getPhoneNum()
                : null;
        if (TextUtils.isEmpty(phoneNum)) {
            isPhoneIdentify = false;
            phoneStatusText.setText(R.string.more_count_phone_identify_none);
            phoneStatusText.setTextColor(getResources().getColor(R.color.kk_ffb300));
            phoneBindLayout.setClickable(true);
        } else {
            findViewById(R.id.kk_count_bind_guard_ll).setVisibility(View.VISIBLE);
            isPhoneIdentify = true;
            phoneStatusText.setTextColor(getResources().getColor(R.color.kk_999999));
            phoneStatusText.setText(CommonUtil.maskIdNumber(phoneNum));
            phoneBindLayout.setClickable(true);
        }

        if (!TextUtils.isEmpty(phoneNum)) {
            if (AppSettings.getInstance().getUserProfile().getGuardState() == 0) {
                guardStatusText.setTextColor(getResources().getColor(R.color.kk_ffb300));
                guardStatusText.setText(R.string.kk_count_bind_guard_is);
            } else {
                guardStatusText.setTextColor(getResources().getColor(R.color.kk_999999));
                guardStatusText.setText(R.string.kk_count_bind_guard_none);
            }
        } else {
            findViewById(R.id.kk_count_bind_guard_ll).setVisibility(View.GONE);
        }

        if (!AppSettings.getInstance().isVisitor()) {
            Logger.info(tag, "godeye !!hasPassWord=" + AppSettings.getInstance().hasPassword());
            if (AppSettings.getInstance().hasPassword() && !AppSettings.getInstance().isAutoGeneratedPassword()) {
                ((TextView) findViewById(R.id.kk_count_bind_guard_pwd_text)).setText(R.string.kk_count_bind_password);
            } else {
                ((TextView) findViewById(R.id.kk_count_bind_guard_pwd_text)).setText(R.string.kk_main_set_pwd_dialog_title);
            }
        }
    }


    /**
     * Does nothing when the phone is already identified. Otherwise, with a connection, it opens
     * ForgotPassWordActivity with extras that select the phone-identify flow.
     */
    public void onPhoneIdentify(View view) {
        if (CommonUtil.getNetworkType(this) > 0) {
            if (!isPhoneIdentify) {
                Intent intent = new Intent(this, ForgotPassWordActivity.class);
                intent.putExtra("phoneSmsType", 40000025);
                intent.putExtra("BindActivity", BindActivity.class.getSimpleName());
                intent.putExtra("from", BindActivity.class.getSimpleName() + "IDENTIFY_PHONE");
                startActivity(intent);
            }
        } else {
            CommonUtil.showToast(this, R.string.kk_error_no_network);
        }
    }

    /**
     * Builds a fresh dialog each call and overwrites the field, so dismissProgress only reaches
     * the most recent one; it cannot be cancelled by the user.
     */
    private void showProgress(String msg) {
        progressDialog = new LoadingProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_count_bind_password_ll:
                // Uses the same test as refreshBindStatus, so the action matches the label. Only
                // the change path expects a result, under request code 1.
                if (AppSettings.getInstance().hasPassword() && !AppSettings.getInstance().isAutoGeneratedPassword()) {//修改密码
                    Intent passwordIntent = new Intent(this, ResetPassword.class);
                    startActivityForResult(passwordIntent, 1);
                    RemarkReporter.insertNormalPage(this, "162", "16203");
                } else {//设置密码
                    Intent passwordIntent = new Intent(this, SetPassword.class);
                    startActivity(passwordIntent);
                }
                break;
            case R.id.kk_count_bind_guard_ll:
                Intent intentToGuard = new Intent(this, BindGuardActivity.class);
                startActivity(intentToGuard);
                RemarkReporter.insertNormalPage(this, "162", "16201");
                break;
            case R.id.kk_count_bind_phone_ll:
                // An empty cached number goes to the identify flow; otherwise the number and the
                // flags are passed to the phone detail screen.
                if (TextUtils.isEmpty(phoneNum)) {
                    onPhoneIdentify(v);
                } else {
                    Intent intent = new Intent(SettingActivity.this, PhoneNumActivity.class);
                    intent.putExtra("PHONE_NUM", phoneNum);
                    //手机号信息
                    intent.putExtra("isPhoneIdentify", isPhoneIdentify);
                    intent.putExtra("isPhoneBind", isPhoneBind);
                    startActivity(intent);
                    RemarkReporter.insertNormalPage(this, "162", "16202");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(tag, "llll on activity result");
        // After a successful password change (request 1), the login screen is opened and this
        // screen finishes with RESULT_OK. A successful result for request 2 also finishes with
        // RESULT_OK. Any other code or result is ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Intent passwordIntent = new Intent(this, UserLogin.class);
                    startActivityForResult(passwordIntent, 2);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBindStatus();
        // Visitors get no logout row; for others the click listener is set again on every resume.
        if (AppSettings.getInstance().isVisitor()) {
            loginView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            loginView.setOnClickListener(view -> {
                logout();
            });
        }

        RemarkReporter.insertNormalPage(this, "160", "99");
    }

    private void logout() {
        // With no third-party token the logout runs in LogoutTask. Otherwise this dialog is shown
        // and, within this class, is dismissed only by the -65516 branch of onResult or by
        // onDestroy.
        if (TextUtils.isEmpty(AppSettings.getInstance().getThirdLoginToken())) {
            new LogoutTask(this).execute();
        } else {
            progressDialog = new LoadingProgressDialog(this);
            progressDialog.setMessage(getString(R.string.more_setting_logout_ing));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            LoginManager.getInstance().logout();
        }
    }

    /**
     * Shows the dialog on the main thread, runs CommonSetting.logout in the background, and then
     * dismisses the dialog. The result passed along is always null.
     */
    class LogoutTask extends AsyncTask<Void, Void, Integer> {

        private Context context;

        LogoutTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.more_setting_logout_ing));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Logger.debug(tag, "==============logout_111111");
            CommonSetting.getInstance().logout();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLogoutFinished(result);
        }

        protected void onLogoutFinished(Integer result) {

            dismissProgress();
        }

    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity goes away so its window is not left
        // attached; unregistering stops further onResult calls to this instance.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();

        if (requestId != null) {
            RequestDispatcher.getInstance().unregister(requestId);
            requestId = null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        RemarkReporter.insertNormalPage(this, "160", "97");
    }

    @Override
    public void onResult(ResponseParser resultHolder) throws Exception {
        if (resultHolder == null) {
            return;
        }
        switch (resultHolder.getState()) {
            case 10001043:
            case 10005001:
                if (resultHolder.isSuccess()) {
                    refreshBindStatus();
                } else {
                    CommonUtil.showToast(this, R.string.kk_get_bindaccount_failed);
                    pendingRequests = 0;
                }
                pendingRequests--;
                if (pendingRequests <= 0) {
                    pendingRequests = 0;
                    dismissProgress();
                }
                break;
            case 40000021:
                // The cast assumes responses in this state always arrive as ParseResultHolder.
                ParseResultHolder result = (ParseResultHolder) resultHolder;
                // Safe login starts only for code 402101, and only when hideSoftInputIfAlive returns
                // true.
                if (resultHolder.getCode() == 402101 && CommonUtil.hideSoftInputIfAlive(this))
                    RoomUtils.startSafeLogin(this, (AbnormalLoginParam) result.getExtra());
                break;
            case -65516:
                // Ends any logout dialog, leaves the screen, and records the first-payment flag
                // and the page event.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                logoutAndExit();
                AppSettings.getInstance().setFirstLoginShowFirstPayment(true);
                RemarkReporter.insertNormalPage(this, "160", "16009");
                break;
        }
    }

    /**
     * Finishes the screen, then queues a guest login request and logs the user out of statistics.
     */
    private void logoutAndExit() {
        finish();
        TaskQueue.getInstance().add(new MobileGuestLoginRequest());
        StatManager.getInstance().logout();
    }
}
