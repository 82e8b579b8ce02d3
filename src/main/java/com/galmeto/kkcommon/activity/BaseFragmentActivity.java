package com.galmeto.kkcommon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galmeto.complib.service.AutowiredService;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.Logger;

/**
 * Base of the screens that host support fragments. Like BaseActivity it forwards the lifecycle to
 * its callback, which a subclass may replace with its own chain in buildActivityConfig.
 */
public class BaseFragmentActivity extends FragmentActivity implements StatusBarColorProvider {
    /**
     * Set by the first activity of this process created without saved state. A screen restored
     * from saved state while it is still false was brought back after the process had been
     * killed, and calls protectApp.
     */
    private static boolean processStarted = false;

    /**
     * Built during field initialization, before any constructor body runs, so an override of
     * buildActivityConfig must not read fields of its own subclass.
     */
    protected ActivityCallback activityCallback = buildActivityConfig();

    protected ActivityCallback buildActivityConfig() {
        return new BaseActivityCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            AutowiredService.Factory.getInstance().create().autowire(this);
        } catch (Exception e) {
            Logger.error("jdoe", "is a no autowired value activity");
        }
        activityCallback.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            processStarted = true;
        } else if (!processStarted) {
            protectApp();
        }
    }

    /**
     * Called when the screen comes back from saved state in a new process, where the app's own
     * start-up has not run. Subclasses restart the app here; the base does nothing.
     */
    protected void protectApp() {
    }

    @Override
    protected void onResume() {
        activityCallback.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        activityCallback.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activityCallback.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        activityCallback.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        activityCallback.onFinish();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        activityCallback.onNewIntent(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ActivityContextWrapper(newBase));
    }

    public int getStatusBarColor() {
        return 0;
    }
}
