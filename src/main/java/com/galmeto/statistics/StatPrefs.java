/*
 * Persists the statistics counters and the server answer in a private SharedPreferences file and
 * mirrors them in fields. load reads them once when init builds the instance, the getters return
 * the cached copies, and each setter updates its field and commits the value synchronously. init
 * must run before getInstance, which throws otherwise; each init call builds a fresh instance from
 * the stored values.
 */
package com.galmeto.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class StatPrefs {
	private boolean debugMode;
	private long requestTime;
	private long requestResult;
	private int count;
	private SharedPreferences prefs;

	private static StatPrefs instance = null;

	private StatPrefs(Context context) {
		this.prefs = context.getSharedPreferences("StatService", Context.MODE_PRIVATE);
		// The registered listener ignores every change.
		prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

			}
		});
		load(context);
	}

	public static void init(Context context) {
		if (context == null)
			throw new NullPointerException();
		instance = new StatPrefs(context);
	}

	public static StatPrefs getInstance() {
		if (instance == null)
			throw new IllegalArgumentException("init()" + StatPrefs.class);
		return instance;
	}

	private void load(Context context) {
		this.count = this.prefs.getInt("key_count", 0);
		this.requestTime = this.prefs.getLong("request_time", 0);
		// Defaults when nothing is stored: count 0, request time 0, debug false, and request
		// result -1, which StatManager.scheduleUpload treats as a reason to ask the server.
		this.requestResult = this.prefs.getLong("request_result", -1);
		this.debugMode = this.prefs.getBoolean("key_is_debug", false);
	}

	public long getRequestTime() {
		return this.requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong("request_time", requestTime);
		// commit writes to disk on the calling thread before returning.
		editor.commit();
	}

	public long getRequestResult() {
		return this.requestResult;
	}

	public void setRequestResult(long requestResult) {
		this.requestResult = requestResult;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong("request_result", requestResult);
		editor.commit();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt("key_count", count);
		editor.commit();
	}

	public boolean isDebug() {
		return debugMode;
	}

	public void setDebug(boolean isDebug) {
		this.debugMode = isDebug;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("key_is_debug", isDebug);
		editor.commit();
	}

}
