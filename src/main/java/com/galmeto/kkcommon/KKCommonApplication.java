/*
 * Process-wide application object that installs multidex, publishes itself as a static singleton
 * and runs the shared initializer at startup. It also keeps an ordered list of live activities
 * with the newest last, the last GPS position and the location record looked up for it, a pending
 * room id, a background flag and a string-keyed map of extras that other code shares. Memory
 * callbacks pass trimming on to Glide, and the analytics methods start and stop KKAgent.
 */
package com.galmeto.kkcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.galmeto.analytics.KKAgent;
import com.galmeto.analytics.UploadMode;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.AppInitializer;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.LocationHelper;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.multidex.multidex.MultiDexInstaller;

import java.util.HashMap;
import java.util.LinkedList;

public class KKCommonApplication extends Application implements CommonUtil.LocationCallback {
	/**
	 * 日志开关，false为关闭，true为开启
	 */
	public static boolean debugEnabled = true;
	public static boolean testEnabled = false;

	/**
	 * Application对象
	 */
	static KKCommonApplication instance;

	public static KKCommonApplication getInstance() {
		return instance;
	}

	/**
	 * testEnabled turns true once the application reports that it has initialized (shouldSkip).
	 */
	public static void updateTestEnabled() {
		KKCommonApplication app = instance;
		// Also false before onCreate sets instance; in this class shouldSkip returns false, so
		// testEnabled becomes true only if an overriding shouldSkip returns true.
		testEnabled = app != null && app.shouldSkip();
	}

	public double latitude;
	public double longitude;
	public LocationHelper.LocationResult locationInfo;
	int channelType = BasicLibUtils.RoomTypeMap.encodeLow(1);

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so the install finishes before onCreate and whatever classes
		// it loads.
		MultiDexInstaller.install(this);
	}

	private boolean initialized = false;

	private boolean ready = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Resets autoInRoom to 0 on every process start, so getIntExtra on that key then returns
		// 0.
		putExtra(BasicLibUtils.PrefKeys.autoInRoom, 0);
		instance = this;
		// instance is assigned first, so code reached from init can already call getInstance().
		AppInitializer.getInstance(this).init("kk");
	}

	@Override
	public void onLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		RemarkReporter.insertGpsRemark("41", "4109", latitude, longitude);
		// Only a positive latitude triggers the lookup, so 0 or southern-hemisphere values leave
		// the previous locationInfo in place.
		if (this.latitude > 0) {
			new LocationHelper().fetchLocationId(this.latitude, this.longitude,
					new LocationHelper.LocationCallback() {
						@Override
						public void onFailed(String reason) {
						}

						@Override
						public void onSuccess(LocationHelper.LocationResult result) {
							locationInfo = result;
						}
					});
		}
	}

	public void setChannelType(int type) {
		channelType = type;
	}

	public boolean isChannelAllowed() {
		return !BasicLibUtils.RoomTypeMap.isSecondFlagSet(channelType);
	}

	LinkedList<Activity> activities = new LinkedList<>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public Activity getTopActivity(ValueConsumer<Activity>... callbacks) {
		if (activities.size() > 0) {
			Activity activity = activities.getLast();
			// The callback runs only when exactly one is passed; with none, or with two or more,
			// none of them is invoked.
			if(callbacks != null && callbacks.length == 1){
				callbacks[0].accept(activity);
			}
			return activity;
		}
		return null;
	}


	public Activity getTopCommonRoom(ValueConsumer<Activity>... callbacks) {
		if (activities.size() > 0) {
			// Walks from the oldest entry, so it returns the earliest-added CommonRoom; the
			// callbacks are never used.
			for (Activity activity : activities) {
				if (activity instanceof CommonRoom) {
					return activity;
				}
			}
		}
		return null;
	}
	public void finishAllActivities() {
		if (activities.size() > 0) {
			for (Activity activity : activities) {
				// Finishing does not remove entries; each activity stays in the list until
				// removeActivity is called for it.
				activity.finish();
			}
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	boolean launched = false;

	public boolean isLaunched() {
		return launched;
	}

	public void setLaunched(boolean launched) {
		this.launched = launched;
	}

	public void exit() {
		finishAllActivities();

	}


	public void onContextReady(Context context) {

	}

	public boolean shouldSkip() {
		return false;
	}

	public boolean isTopActivity(Activity activity) {
		if (activities.isEmpty() || activity == null) {
			return false;
		}
		return activity.equals(activities.getLast());
	}

	/**
	 * 初始化统计工具
	 */
	public void initAnalytics() {
		if (!KKAgent.isInit()) {
			KKAgent.setServerUrl(ServerUrl.KK_ANALYTICS_URL.getUrl());
			KKAgent.init(getApplicationContext(), UploadMode.constantly);
			ConfigManager.getInstance().getAppConfig();
			// Analytics upload is switched on only when the feature flag holds and the channel
			// from CommonSetting equals CHANNEL_BAIDU's code 225.
			if(AppConfig.isFeatureEight() && Channel.CHANNEL_BAIDU.hasCode(CommonSetting.getInstance().getChannel())){
				KKAgent.setAnalyticOn(true);
			} else {
				KKAgent.setAnalyticOn(false);
			}
		}
	}

	/**
	 * 退出统计工具（会上传日志）；
	 */
	public void destroyAnalytics() {
		if (KKAgent.isInit()) {
			// Pending data is flushed only while KKAgent is initialized, but onDestroy is called
			// either way.
			KKAgent.sendAllData();
		}
		KKAgent.onDestroy();
	}

	/**
	 * 静默跳转房间的room id 广场web界面静默跳转到房间，登陆之前，存储room id；登陆之后，清空。
	 */
	private long pendingId;

	public void clearPendingId() {
		pendingId = 0;
	}

	public boolean hasPendingId() {
		return pendingId != 0;
	}

	public boolean resetIfChanged(long uid) {
		if (pendingId == 0 || uid == 0) {
			return false;
		}

		// True only when both ids are non-zero and equal: pendingId 5 with uid 5 keeps it and
		// returns true, while uid 7 clears it to 0 and returns false; a zero on either side
		// returns false without clearing.
		if (pendingId != uid) {
			pendingId = 0;
			return false;
		}
		return true;
	}

	/**
	 * 是否在后台
	 */
	private boolean inBackground;

	public void onEnterBackground() {
		inBackground = true;
	}

	public void onEnterForeground() {
		inBackground = false;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	public long getLocationId() {
		if (locationInfo == null) {
			return 0L;
		} else {
			return locationInfo.getLocationId();
		}
	}

	private boolean keepAlive;

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	HashMap<String, Object> extras = new HashMap<>();

	public void putExtra(String key, Object extra) {
		extras.put(key, extra);
	}

	public Object getExtra(String key) {
		return extras.get(key);
	}

	public void putIntExtra(String key, Integer extra) {
		putExtra(key, extra);
	}

	public Integer getIntExtra(String key) {
		// Parses the stored value's text, so a missing key throws NullPointerException and a
		// non-numeric value throws NumberFormatException.
		return Integer.parseInt(getExtra(key).toString());
	}

	public Object removeExtra(String key) {
		return extras.remove(key);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Logger.debug("hsw", "memory onTrimMemory " + level);
		// Only the UI-hidden level trims Glide; other levels are only logged.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			Glide.get(this).trimMemory(level);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.debug("hsw", "memory onLowMemory");
		Glide.get(this).clearMemory();
	}

}
