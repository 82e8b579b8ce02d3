package com.galmeto.kkcommon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmeto.complib.service.AutowiredService;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.Logger;

/**
 * Base of the app's plain screens. It forwards the lifecycle to its callback (page statistics,
 * relogin after a long pause, the activity list of the application), wraps the base context in
 * an ActivityContextWrapper, and fills the common title bar (kk_title_text, left_bt,
 * right_bt_text) of the screens that include it.
 */
public class BaseActivity extends Activity implements StatusBarColorProvider {
    /**
     * Log tag of the concrete screen.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Built during field initialization, before any constructor body runs, so an override of
     * initCallback must not read fields of its own subclass.
     */
    protected ActivityCallback callback = initCallback();

    protected BaseActivityCallback initCallback() {
        return new BaseActivityCallback(this);
    }

    /**
     * A failed autowire is logged and ignored, so activities without injected fields still start.
     * The callback sees onCreate before the framework's own onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            AutowiredService.Factory.getInstance().create().autowire(this);
        } catch (Exception e) {
            Logger.error("jdoe", "is a no autowired value activity");
        }
        callback.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        callback.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        callback.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        callback.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        callback.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        callback.onFinish();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callback.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        callback.onNewIntent(intent);
    }

    /**
     * Each activity is wrapped so listeners can learn of its destruction and some system services
     * come from the application context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ActivityContextWrapper(newBase));
    }

    public int getStatusBarColor() {
        return 0;
    }

    /**
     * Title bar with the given title; the left button goes back and the right button stays as the
     * layout has it.
     */
    public void initTitleBar(String title) {
        initTitleBar(title, null, null);
    }

    public void initTitleBar(int titleRes) {
        initTitleBar(getString(titleRes));
    }

    /**
     * A null left listener makes the left button go back; a null right listener leaves the right
     * text button alone.
     */
    public void initTitleBar(String title, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        title(title);
        View leftButton = findViewById(R.id.left_bt);
        if (leftButton != null) {
            if (leftListener != null) {
                leftButton.setOnClickListener(leftListener);
            } else {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        if (rightListener != null) {
            rightListener(rightListener);
        }
    }

    public BaseActivity title(String title) {
        TextView titleView = (TextView) findViewById(R.id.kk_title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    public BaseActivity title(int titleRes) {
        return title(getString(titleRes));
    }

    /**
     * Shows the right text button with the given text.
     */
    public BaseActivity right(String text) {
        TextView rightView = (TextView) findViewById(R.id.right_bt_text);
        if (rightView != null) {
            rightView.setText(text);
            rightView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public BaseActivity right(int textRes) {
        return right(getString(textRes));
    }

    public BaseActivity rightListener(View.OnClickListener listener) {
        View rightView = findViewById(R.id.right_bt_text);
        if (rightView != null) {
            rightView.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Activity-level events (pause, page change) a room part can follow.
     */
    public interface ActivityListener {
        void onPause();

        void onPageSelected(int pageId);
    }

    public interface LifecycleListener {
        void onResume();

        void onPause();

        void onDestroy();
    }

    /**
     * Soft keyboard shown with its height in pixels, or hidden.
     */
    public interface KeyboardListener {
        void onKeyboardShown(int softKeyboardHeight);

        void onKeyboardHide();
    }

    /**
     * Content shifted up by the given height (keyboard or panel opened), or back down.
     */
    public interface OnShiftListener {
        void onShiftUp(int offsetHeight);

        void onShiftDown();
    }
}
