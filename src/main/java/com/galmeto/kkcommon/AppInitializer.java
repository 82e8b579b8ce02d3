/*
 * Runs startup and teardown through static methods. initApp loads native libraries and sets up
 * CommonSetting, RequestDispatcher, ConfigManager, VideoManager and RuntimeConfig, then writes
 * screen metrics into AppEnvironment. initAfterPermission creates the DownloadQueue, UploadManager
 * and ThirdPartyAuth singletons, sets up gift playback and the per-user storage tree. shutdown
 * clears or releases those modules. Session start time and a debug flag live in static fields
 * behind synchronized accessors.
 */
package com.galmeto.kkcommon;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.ijkplayer.VideoManager;
import com.galmeto.kkcommon.sns.download.DownloadQueue;
import com.galmeto.kkcommon.sns.download.ThirdPartyAuth;
import com.galmeto.kkcommon.sns.download.UploadManager;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.util.AccessibilityUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.GiftPlayCenter;

public class AppInitializer {
    private static final String TAG = AppInitializer.class.getSimpleName();

    public static void initApp(Context context, int userType, boolean force) {
        Logger.verbose(TAG, "==initNoNeedPermissions==");
        // Cleared first, so isPermissionGranted reads false from here until something sets it
        // again.
        setPermissionGranted(false);//清除缓存的状态

        initParameters(context);

        // 提前加载动态库
        loadNativeLibs(context);

        CommonSetting.init(context);

        RequestDispatcher.init();

        ConfigManager.init(context);

        // 播放器
        VideoManager.getInstance().init(KKCommonApplication.getInstance());

        RuntimeConfig.setup(userType, force);

        // Checked only after RuntimeConfig.setup has run. For appType 1 it overrides
        // refreshMinutes and AppEnvironment.chatRoomChannel.
        if (RuntimeConfig.appType == 1) {
            RuntimeConfig.refreshMinutes = 10080;
            AppEnvironment.chatRoomChannel = "kk.meshow.chatroom";
        }

        // Repeats the density and min/max work of initParameters. It also stores the raw width and
        // height, which depend on the current orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AppEnvironment.screenDensity = dm.density;
        AppEnvironment.screenWidth = dm.widthPixels;
        AppEnvironment.screenHeight = dm.heightPixels;
        if(dm.widthPixels > dm.heightPixels) {
            AppEnvironment.screenMinSide = dm.heightPixels;
            AppEnvironment.screenMaxSide = dm.widthPixels;
        } else {
            AppEnvironment.screenMinSide = dm.widthPixels;
            AppEnvironment.screenMaxSide = dm.heightPixels;
        }

        AppEnvironment.navigationBarHeight = CommonUtil.getNavigationBarHeight(context);
        AppEnvironment.softKeyHeight = CommonUtil.getNavigationBarWidth(context);

        // Runs only if initParameters left statusBarHeight at 0, so a height already set is never
        // recomputed.
        if (AppEnvironment.statusBarHeight == 0 && context != null) {
            AppEnvironment.statusBarHeight = CommonUtil.getStatusBarHeightPx(context);
            Logger.verbose(TAG, "statusBarHeight = " + AppEnvironment.statusBarHeight);
        }

        AccessibilityUtil.init(context);

        Logger.verbose(TAG, "==initNoNeedPermissions end==");
    }

    /**
     * The getInstance calls create the three singletons eagerly, before the gift module and
     * storage are set up. Until initStorageDirs runs here, AppEnvironment's storage paths still
     * begin with "null".
     */
    public static void initAfterPermission(int userId) {
        Logger.verbose(TAG, "==initAfterPermissions==");
        DownloadQueue.getInstance();
        UploadManager.getInstance();

        ThirdPartyAuth.getInstance();

        // 进行礼物播放模块的base初始化
        GiftPlayCenter.initHelper(KKCommonApplication.getInstance());

        AppEnvironment.initStorageDirs(userId);

        Logger.verbose(TAG, "==initAfterPermissions end==");
    }

    private static void initParameters(Context context) {
        Logger.verbose(TAG, ">>>initParameters<<<<");

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AppEnvironment.screenDensity = dm.density;
        if(dm.widthPixels > dm.heightPixels) {
            AppEnvironment.screenMinSide = dm.heightPixels;
            AppEnvironment.screenMaxSide = dm.widthPixels;
        } else {
            AppEnvironment.screenMinSide = dm.widthPixels;
            AppEnvironment.screenMaxSide = dm.heightPixels;
        }

        if (AppEnvironment.statusBarHeight == 0 && context != null) {
            AppEnvironment.statusBarHeight = CommonUtil.getStatusBarHeightPx(context);
            Logger.verbose(TAG, "statusBarHeight = " + AppEnvironment.statusBarHeight);
        }
    }

    // 一些清理操作
    public static void shutdown() {
        setPermissionGranted(false); //清除缓存的状态

        RequestDispatcher.getInstance().clear();

        CommonSetting.resetInstance();

        ThirdPartyAuth.getInstance().release();
        UploadManager.getInstance().clear();
        DownloadQueue.getInstance().clearTasks();
        VideoManager.getInstance().release();
        // Called last, so getSessionStartTime returns 0 once teardown finishes.
        setSessionStartTime(0);
    }

    private static void loadNativeLibs(Context context) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        Logger.info(TAG, "loadSo , SDK Version: " + sdkVersion);

        // System.loadLibrary throws UnsatisfiedLinkError if a library cannot be found, which stops
        // initApp before CommonSetting.init runs. sdkVersion is only logged.
        System.loadLibrary("encode");
        // 加载游戏库
        System.loadLibrary("game");
    }

    /**
     * Read and written only through the synchronized accessors below, which lock on the class.
     * shutdown sets it back to 0.
     */
    private static long sessionStartTime = 0;

    public static synchronized long getSessionStartTime() {
        return sessionStartTime;
    }

    public static synchronized void setSessionStartTime(long startTime) {
        sessionStartTime = startTime;
    }


    private static boolean debugEnabled = false;

    public static synchronized boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static synchronized void setDebugEnabled(boolean isDebug) {
        AppInitializer.debugEnabled = isDebug;
    }



    // 申请权限有关
    private static AtomicBoolean permissionGranted = new AtomicBoolean(false);
    /**
     * A lock-free read of the flag that both initApp and shutdown reset to false.
     */
    public static boolean isPermissionGranted() {
        return permissionGranted.get();
    }

    public static void setPermissionGranted(boolean permissionGranted) {
        AppInitializer.permissionGranted.set(permissionGranted);
    }
}
