/*
 * Gates android.util.Log behind a static switch: each level method drops the message when logging
 * is disabled or the message is null, and otherwise passes tag and text straight through;
 * StatManager.init sets the switch from the Debug_LOG manifest flag.
 */
package com.galmeto.statistics;

import android.util.Log;

public class Logger {
	private static boolean enabled = false;

	public static void logInfo(String tag, String msg) {
		if (msg == null || !enabled)
			return;
		Log.i(tag, msg);
	}

	public static void logVerbose(String tag, String msg) {
		if (msg == null || !enabled)
			return;
		Log.v(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		if (msg == null || !enabled)
			return;
		Log.d(tag, msg);
	}

	public static void logError(String tag, String msg) {
		if (msg == null || !enabled)
			return;
		Log.e(tag, msg);
	}

	public static void logWarn(String tag, String msg) {
		if (msg == null || !enabled)
			return;
		Log.w(tag, msg);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}
}
