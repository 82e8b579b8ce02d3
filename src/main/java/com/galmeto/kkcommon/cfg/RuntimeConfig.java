package com.galmeto.kkcommon.cfg;

import com.galmeto.kkcommon.util.CommonUtil;

/**
 * The app's runtime switches, all static. The three stored statuses (debugStatus, sandboxStatus,
 * betaStatus) are restored by CommonSetting from its prefs; setup and reload derive the working
 * modes and the server choice (ServerUrl, ServerEndpoint) from them, and save turns the modes
 * changed by the debug commands back into statuses and derived flags.
 */
public class RuntimeConfig {
    private static final String TAG = RuntimeConfig.class.getSimpleName();

    /** Build-time debug switch; the code that checks it only logs or toasts. */
    public static final boolean DEBUG = false;

    /** The app's id sent as "a" with every request. */
    public static int appId = 1;

    /** The app key of the IM requests. */
    public static String appKey = "1";

    /** The client version sent as softVersion; set from the package version by setup. */
    public static int softVersion = 0;

    /** 1 for the show app; set by setup from the caller's user type. */
    public static int appType = 1;

    /** Minutes between global syncs (GlobalSyncManager keeps at least 30). */
    public static int refreshMinutes = 30;

    /** 1 sends the IM statistics. */
    public static int statMode = 0;

    /** 1 plays room video with the hardware decoder path. */
    public static int videoMode = 0;

    /** The room source used when an intent gives none. */
    public static int defaultRoomSource = 0;

    // stored switches, restored by CommonSetting
    public static boolean debugStatus = false;
    public static boolean sandboxStatus = false;
    public static boolean betaStatus = false;

    // working modes
    public static boolean debugMode = false;
    public static boolean sandboxMode = false;
    public static boolean betaMode = false;
    public static boolean testMode = false;
    public static boolean isDebug = false;
    /** Set turns the static CDN config files off. */
    public static boolean cdnMode = false;
    public static boolean showLog = false;

    // server choice
    public static boolean isTestServer = false;
    public static boolean isBetaServer = false;
    public static boolean isGreyServer = false;
    public static boolean isTestEnv = false;

    // logging
    public static boolean logEnabled = false;
    public static boolean logToFile = false;
    public static boolean logBuildInfo = false;
    public static boolean crashHandlerEnabled = true;

    // request paths
    public static boolean useDirectApi = false;
    public static boolean forceServerApi = false;
    public static boolean forceToken = false;
    public static boolean alwaysSendToken = false;
    public static boolean useDirectIp = false;
    public static boolean useIpDirect = false;
    public static boolean useIpConnect = false;

    // features
    /** Bit 1 of the server's kk_switch, set by AppConfig.parseConfig. */
    public static boolean featureOne = false;
    public static boolean useBuiltInGiftCategories = false;
    public static boolean useAltGiftCategories = false;
    public static boolean liveEnabled = true;
    public static boolean refreshApplyOnCreate = false;

    private static boolean initialized = false;

    /**
     * Called by AppInitializer after CommonSetting has restored the stored statuses. A second
     * call changes nothing unless force is set.
     */
    public static void setup(int userType, boolean force) {
        if (initialized && !force) {
            return;
        }
        appType = userType;
        AppConfig.appMode = userType;
        softVersion = CommonUtil.getVersionCode();
        debugMode = debugStatus;
        sandboxMode = sandboxStatus;
        betaMode = betaStatus;
        isDebug = debugMode;
        apply();
        initialized = true;
    }

    /**
     * Called once the context is ready; sets up with the current type if setup has not run.
     */
    public static void init() {
        if (!initialized) {
            setup(appType, false);
        }
    }

    /**
     * Stores the modes changed by the debug commands as statuses and derives the flags again.
     */
    public static void save() {
        debugStatus = debugMode;
        sandboxStatus = sandboxMode;
        betaStatus = betaMode;
        apply();
    }

    /**
     * Takes the debug switch toggled on the about screen as the debug mode and derives the flags
     * again.
     */
    public static void reload() {
        debugMode = isDebug;
        debugStatus = isDebug;
        apply();
    }

    /**
     * cdnMode set means the CDN files are off (the debug command shows "CDN Mode" as its
     * negation), so the API server is preferred.
     */
    public static boolean isServerApiPreferred() {
        return cdnMode;
    }

    private static void apply() {
        isTestServer = debugMode;
        isBetaServer = debugMode && betaMode;
        isGreyServer = !debugMode && sandboxMode;
        isTestEnv = debugMode;
        testMode = debugMode;
        logEnabled = debugMode || showLog;
        logBuildInfo = debugMode;
    }
}
