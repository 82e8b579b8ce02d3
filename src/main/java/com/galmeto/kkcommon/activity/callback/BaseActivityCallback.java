/*
 * The default ActivityCallback adds the activity to the application and removes it, reports page
 * views, and frees per-activity resources. On each resume it checks how long the session start
 * time has been set. Past 30 minutes, it either queues a GetLongReq or starts a login with a
 * progress dialog and a result callback. The login dialog and request registration belong to each
 * instance and are released in onDestroy; the page name is static and shared by all instances.
 */
package com.galmeto.kkcommon.activity.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.ActivityCallback;
import com.galmeto.kkcommon.activity.ActivityContextWrapper;
import com.galmeto.kkcommon.activity.StatusBarColorProvider;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetLongReq;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseActivityCallback implements ActivityCallback {
    /**
     * Shared by every instance and cleared by each onPause, so after a pause nothing is reported
     * until something sets it again.
     */
    public static String pageName;
    protected Activity activity;
    private LoadingProgressDialog loginDialog = null;
    /**
     * Token returned by RequestDispatcher.register. It is kept so the registration can be removed
     * on success, on a new login or in onDestroy.
     */
    private String loginRequest;
    /**
     * Public. reportPageLeave reads and clears it in a single compareAndSet.
     */
    public AtomicBoolean loginPending = new AtomicBoolean(false);

    public BaseActivityCallback(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        reloginIfExpired();
        if (pageName != null) {
            RemarkReporter.insertNormalPage(activity, pageName, "99");
        }

    }

    public void onPause() {
        pageName = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (KKCommonApplication.getInstance() != null) {
            KKCommonApplication.getInstance().addActivity(activity);
        }
        try {
            // An activity that does not implement StatusBarColorProvider throws ClassCastException
            // here, and the empty catch absorbs it. A color of 0 is skipped.
            int statusBarColor = ((StatusBarColorProvider) activity).getStatusBarColor();
            if (statusBarColor != 0) {
                applyStatusBarColor(activity, statusBarColor);
            }
        } catch (Exception e) {

        }
    }

    private void applyStatusBarColor(Activity activity, int statusBarColor) {
    }

    public void onDestroy() {

        if (loginRequest != null) {
            RequestDispatcher.getInstance().unregister(loginRequest);
            loginRequest = null;
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        // The wrapper may already be destroyed from finish; a later call finds no listeners left.
        if (activity.getBaseContext() instanceof ActivityContextWrapper) {
            ((ActivityContextWrapper) activity.getBaseContext()).destroy();
        }
        // Clears Glide's memory cache for the whole application each time an activity is
        // destroyed.
        Glide.get((Context) activity).clearMemory();
        KKCommonApplication.getInstance().removeActivity(activity);
    }

    public void onBackPressed() {
        // Back may only pop a fragment and leave the activity open: the context wrapper is
        // destroyed when the activity finishes (onFinish) or is destroyed, not here.
        reportPageLeave();
    }

    public void reportPageLeave() {
        if (pageName != null) {
            // Example: when loginPending is true, the leave is reported with "98" and loginPending
            // becomes false, so the next leave reports "97".
            if (loginPending.compareAndSet(true, false)) {
                RemarkReporter.insertNormalPage(activity, pageName, "98");
            } else {
                RemarkReporter.insertNormalPage(activity, pageName, "97");
            }

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public void onFinish() {
        // Marks the wrapper destroyed as soon as finish is called, before the framework destroys
        // the activity.
        if (activity.getBaseContext() instanceof ActivityContextWrapper) {
            ((ActivityContextWrapper) activity.getBaseContext()).destroy();
        }

    }

    public void onNewIntent(Intent intent) {

    }


    // Logs in again when the session has been idle for 30 minutes or more
    private void reloginIfExpired() {

        // A start time of 0 or less means no session is being timed, so the method does nothing.
        if (AppInitializer.getSessionStartTime() > 0) {

            // Example: a start of 1,000,000 ms and a current time of 2,900,000 ms give 1,900,000
            // ms, which reaches the 1,800,000 ms limit (30 × 60 × 1000), so the login branches
            // run. At 2,000,000 ms the elapsed 1,000,000 ms takes the last else instead.
            long delt = System.currentTimeMillis() - AppInitializer.getSessionStartTime();
            if (delt >= 30 * 60 * 1000) {
                // When needsLogin is true, a GetLongReq for getSelfId is queued outside debug
                // mode, and the start time is reset in both modes.
                if (CommonSetting.getInstance().needsLogin()) {
                    if (!AppInitializer.isDebugEnabled()) {
                        TaskQueue.getInstance().add( new GetLongReq(CommonSetting.getInstance().getSelfId(),null));
                    }
                    AppInitializer.setSessionStartTime(0);
                } else if (!AppInitializer.isDebugEnabled()) {
                    AppInitializer.setSessionStartTime(0);
                } else {

                    // An open platform of -1 selects account-name login with the stored up info.
                    // Empty info resets the start time and returns without showing a dialog.
                    if (CommonSetting.getInstance().getOpenPlatform() == -1) {

                        String upInfo = CommonSetting.getInstance().getUpInfo();
                        Logger.info("BaseActivityCallback", "0721======>up login");
                        if (!TextUtils.isEmpty(upInfo)) {
                            LoginManager.getInstance().loginByAccountName(upInfo);
                        } else {
                            AppInitializer.setSessionStartTime(0);
                            return;
                        }

                    } else {

                        int openPlatform = CommonSetting.getInstance().getOpenPlatform();
                        String uuid = CommonSetting.getInstance().getUserId();
                        String unionId = CommonSetting.getInstance().getWeChatUnionId();
                        String qqToken = CommonSetting.getInstance().getQqToken();

                        // Platform 20 needs a nonempty union id, and any other platform needs a
                        // nonempty user id. If the required id is empty, the start time is reset
                        // and no login starts.
                        if (20 == openPlatform) {
                            if (TextUtils.isEmpty(unionId)) {
                                AppInitializer.setSessionStartTime(0);
                                return;
                            }
                        } else {
                            Logger.info("BaseActivityCallback", "0721======>openPlatformLogin, uuid = " + uuid);
                            if (TextUtils.isEmpty(uuid)) {
                                AppInitializer.setSessionStartTime(0);
                                return;
                            }
                        }

                        LoginManager.getInstance().loginByToken(openPlatform, uuid, unionId, qqToken);
                    }

                    // Created once per instance and reused by later relogins.
                    if (loginDialog == null) {
                        loginDialog = new LoadingProgressDialog(activity);
                    }

                    loginDialog.setCanceledOnTouchOutside(true);
                    loginDialog.setCancelable(true);
                    loginDialog.setMessage(activity.getString(R.string.kk_logining));
                    loginDialog.show();

                    AppInitializer.setPermissionGranted(true);
                    // A registration left from an earlier login is removed before the new one
                    // replaces it, so each instance holds at most one.
                    if (loginRequest != null) {
                        RequestDispatcher.getInstance().unregister(loginRequest);
                    }
                    // The start time stays set until one of the two success states arrives. Until
                    // then, each onResume repeats the login, shows the dialog again and replaces
                    // this registration.
                    loginRequest = RequestDispatcher.getInstance().register(new ResultCallback<ResponseParser>() {
                        @Override
                        public void onResult(final ResponseParser resp) throws Exception {
                            // The dialog is dismissed and the callback unregistered on the UI
                            // thread. For any other state the callback stays registered, until the
                            // next relogin or onDestroy, and the start time is kept.
                            if (resp.getState() == 40000021 || resp.getState() == 40000002) {
                                AppInitializer.setPermissionGranted(false);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info("BaseActivityCallback", "0721======>login success");
                                        if (loginDialog != null && loginDialog.isShowing())
                                            loginDialog.dismiss();
                                        RequestDispatcher.getInstance().unregister(loginRequest);
                                        loginRequest = null;
                                    }
                                });

                                // Reset right after posting the dismissal, without waiting for it
                                // to run on the UI thread.
                                AppInitializer.setSessionStartTime(0);
                            }
                        }
                    });

                }
            } else {
                // Under 30 minutes the start time is reset too. So each recorded start time is
                // checked once, unless a login was started for it.
                AppInitializer.setSessionStartTime(0);
            }
        }
    }

}
