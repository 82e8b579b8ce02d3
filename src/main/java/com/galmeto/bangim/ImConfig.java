/*
 * Process-wide IM settings kept in mutable static fields; logLevel is fixed at class load, the
 * DEBUG ordinal when RuntimeConfig.logEnabled is set, else OFF.
 */
package com.galmeto.bangim;

import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.tencent.TIMLogLevel;

public class ImConfig {
    public static boolean enabled = true;
    public static boolean loggedIn;
    public static long[] pendingUserIds = {};
    public static int logLevel = RuntimeConfig.logEnabled ? TIMLogLevel.DEBUG.ordinal() : TIMLogLevel.OFF.ordinal();
    public static int accountType = 5296;
    public static int sdkAppId = 1400011416;
}
