/*
 * Thin gate over android.util.Log. Each level writes only when ImConfig.enabled is true and the
 * message is non-null, and otherwise the call is dropped silently.
 */
package com.galmeto.bangim.frame.support;

import android.util.Log;

import com.galmeto.bangim.ImConfig;

/**
 * 日志输入出口
 */
public class AppLog {
    public static void logInfo(String TAG, String msg) {
        if (msg!=null && ImConfig.enabled)
            Log.i(TAG, msg);
    }

    public static void logVerbose(String TAG, String msg) {
        if (msg!=null && ImConfig.enabled)
            Log.v(TAG, msg);
    }

    public static void logDebug(String TAG, String msg) {
        if (msg!=null && ImConfig.enabled)
            Log.d(TAG, msg);
    }

    public static void logError(String TAG, String msg) {
        if (msg!=null && ImConfig.enabled)
            Log.e(TAG, msg);
    }
}
