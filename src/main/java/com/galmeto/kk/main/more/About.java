/*
 * Shows the about screen with the app version, an optional worker line and a hidden channel id,
 * and turns taps on the screen into two hidden gestures. Each ACTION_DOWN that reaches the
 * activity feeds both toggleChannelIdVisibility and toggleDebugMode. Each keeps its own tap
 * timestamp in a field, so one run of taps can advance both. A quick double tap shows or hides the
 * channel id, and a longer burst of taps flips the global debug flag and reinitialises the IM SDK.
 * Page views and back presses are reported with fixed page and action codes.
 */
package com.galmeto.kk.main.more;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.ServerEndpoint;
import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.bangim.ImConfig;
import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.R;
import com.galmeto.kk.UpdateManager;
import com.galmeto.kk.main.homeFrag.HomeConfigManager;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;

public class About extends BaseActivity {

    private final String websiteUrl = "http://www.live-portal.example/";
    private TextView workerText;
    private TextView versionText;
    private TextView channelIdText;
    private long lastChannelTapTime;
    /**
     * Mirrors the channel id view's visibility and starts false to match the GONE set in onCreate.
     */
    private boolean channelIdVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_more_about);
        workerText = (TextView) findViewById(R.id.worker_txt);
        versionText = (TextView) findViewById(R.id.version_txt);
        channelIdText = (TextView) findViewById(R.id.tv_channel_id);
        channelIdText.setVisibility(View.GONE);

        versionText.setText(getString(R.string.about_str, UpdateManager.getVersionName(this)));
        // 设置版本号文本的上边距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) versionText.getLayoutParams();
        // Places the version text just below the middle of the screen: half the longer screen side
        // plus 20dp. For example, a 1920 px side gives 960 px plus 20dp converted to pixels.
        layoutParams.topMargin = AppEnvironment.screenMaxSide / 2 + CommonUtil.dpToPx(this, 20.0F);
        versionText.setLayoutParams(layoutParams);

        if (RoomUtils.isWorkerBuild()) {
            workerText.setVisibility(View.VISIBLE);
            // Worker builds push the version text down by a further 54dp, converted by hand from
            // density to make room for the worker line. A density of 3.0 gives 162 px.
            versionText.setPadding(0, (int) (54 * AppEnvironment.screenDensity), 0, 0);
            workerText.setText(getString(R.string.more_setting_about_worker, AppEnvironment.workerName));
        } else {
            workerText.setVisibility(View.GONE);
        }
        String channelIdStr = getResources().getString(R.string.more_setting_channel_id);
        String channelId = AppSettings.getInstance().getChannelId();
        // The label is built once here and stays hidden until a double tap shows it.
        channelIdText.setText(channelIdStr + ": " + channelId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RemarkReporter.insertNormalPage(this, "165", "99");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RemarkReporter.insertNormalPage(this, "165", "97");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no child view consumed, so the gestures
        // work on empty areas of the page.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                toggleChannelIdVisibility();
                toggleDebugMode();
                break;
            default:
                break;
        }
        // Neither gesture consumes the event; the default handling still decides the return value.
        return super.onTouchEvent(event);
    }

    private long lastDebugTapTime;
    int debugTapCount = 0;
    /**
     * lastDebugTapTime only moves when a tap comes more than 1000 ms after it, so the window is
     * measured from the first tap of a burst. That first tap resets the count to 0 and each later
     * tap in the window adds one, so the flag flips on the sixth tap within a second. Further taps
     * in the same window push the count past 5 and do nothing until a gap of over a second starts
     * a new burst.
     */
    private void toggleDebugMode() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastDebugTapTime > 1000) {
            lastDebugTapTime = curTime;
            debugTapCount = 0;
        } else {
            debugTapCount++;
            if (debugTapCount == 5) {
                // 开启/关闭Debug模式
                RuntimeConfig.isDebug = !RuntimeConfig.isDebug;
                // The IM session is logged out before the account config is set and the SDK is
                // reinitialised on the app instance. After that the new flag is saved and the
                // runtime config reloaded.
                ImLoginManager.getInstance().logout();
                ImSdk.setAccountConfig(ImConfig.accountType, Integer.parseInt(ServerEndpoint.IM_SERVER.getValue()));
                ImSdk.init(MeshowApp.getInstance());
                CommonSetting.getInstance().setDebugStatus(RuntimeConfig.isDebug);
                RuntimeConfig.reload();
                CommonUtil.showToast(this, "DEBUG =" + RuntimeConfig.isDebug);

                // The manager's instance is checked for null before its cached home items are
                // cleared.
                if (HomeConfigManager.getInstance() != null) {
                    HomeConfigManager.getInstance().clearItems();
                }
            }
        }
    }

    /**
     * 双击页面，切换显示当前渠道号
     */
    private void toggleChannelIdVisibility() {
        long currentTapTime = System.currentTimeMillis();
        // Only two taps less than 200 ms apart toggle the label; a slower tap just becomes the new
        // first tap.
        if (currentTapTime - lastChannelTapTime > 200) {
            lastChannelTapTime = currentTapTime;
        } else {
            // Resetting to 0 makes the next tap count as a first tap, so a quick triple tap
            // toggles once, not twice.
            lastChannelTapTime = 0;
            if (channelIdVisible) {
                channelIdVisible = false;
                channelIdText.setVisibility(View.GONE);
            } else {
                channelIdVisible = true;
                channelIdText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onBack(View v) {
        finish();
    }
}
