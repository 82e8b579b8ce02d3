/*
 * Sets up the application: a daemon starts in every process, onCreate does main-process setup, and
 * onContextReady does the heavier one-time initialization. The public initialized flag ties the
 * lifecycle together. onContextReady sets it and works only while it is false, exit clears it and
 * tears down only while it is true, and shouldSkip reports it. Part of onContextReady is handed to
 * TaskExecutor (HTTP cache, cache validation, assets, resource checks, ABI probing), while
 * statistics, HTTP DNS, IM and receivers are set up directly in the method. exitApp,
 * finishAllActivities and onTerminate all lead into exit.
 */
package com.galmeto.kk;

import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.bumptech.glide.Glide;
import com.galmeto.bangim.ImConfig;
import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.DatabaseHolder;
import com.galmeto.bangim.app.common.ServerEndpoint;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.meshow.UnreadManager;
import com.galmeto.daemon.Daemon;
import com.galmeto.daemon.DaemonConfig;
import com.galmeto.kk.applike.KKApplike;
import com.galmeto.kk.main.TransReceiver;
import com.galmeto.kk.main.homeFrag.HomeConfigManager;
import com.galmeto.kk.pushserver.PushAssistReceiver;
import com.galmeto.kk.pushserver.PushAssistService;
import com.galmeto.kk.pushserver.PushReceiver;
import com.galmeto.kk.pushserver.PushService;
import com.galmeto.kk.util.AppStatusBroadcastReceiver;
import com.galmeto.kk.util.AppStatusService;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.effect.GiftEffectHelper;
import com.galmeto.kkcommon.room.chat.ChatCacheHelper;
import com.galmeto.kkcommon.room.chat.ChatRecordManager;
import com.galmeto.kkcommon.room.chat.EmojiParser;
import com.galmeto.meshow.room.roomcollection.RoomDataCollection;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.VersionUpdateReq;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.CustomRichLeverManager;
import com.galmeto.kkcommon.util.GlobalSyncManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceDownloadManager;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.im.ImNotifier;
import com.galmeto.meshow.room.helper.X86RomDetector;
import com.galmeto.meshow.room.stat.AlwaysOnStatsFilter;
import com.galmeto.meshow.room.util.RoomCacheHelper;
import com.galmeto.statistics.StatManager;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.GiftPlayCenter;

public class MeshowApp extends KKCommonApplication {
	/**
	 * This is assigned only in the main process's onCreate, so getApp returns null in other
	 * processes and before that point.
	 */
	private static MeshowApp instance;
	private AppStatusBroadcastReceiver appStatusReceiver;
	private TransReceiver transReceiver;
	private Daemon daemon;

	public boolean initialized = false;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate and in every process, so the daemon starts even
		// where the main-process branch of onCreate is skipped.
		startDaemon(base);
	}

    @Override
    public boolean shouldSkip() {
        return initialized;
    }

	public static MeshowApp getApp() {
		return instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Forwards to onContextReady, so calls after the first successful one are ignored.
	 */
	public void initialize(Context context) {
		onContextReady(context);
	}

	/** 关闭所有页面并释放应用资源 */
	public void exitApp() {
		finishAllActivities();
	}

    @Override
	public void onCreate() {
		String processName = CommonUtil.getCurrentProcessName(this);
		Logger.debug("MeshowApp", "123====process name = " + processName);
		// Only the process named after the package runs the base onCreate, stores the instance and
		// initializes settings; KKApplike below still runs in every process.
		if (TextUtils.equals(processName, getApplicationInfo().packageName)) {
			super.onCreate();
			instance = this;
			Logger.debug("MeshowApp", ">>>>>>>>>>>onCreate<<<<<<<<<<<<<");
			Logger.debug("MeshowApp", "123====onCreate 1 this = " + this);
			AppInitializer.initApp(this, 1 , false);
			AppSettings.init(this);
			Logger.debug("MeshowApp", "123====onCreate 2 this = " + this);

			// Loads the AsyncTask class on this thread so its static initialization happens here,
			// and any failure is swallowed.
			try {
				//noinspection ResultOfMethodCallIgnored
				Class.forName("android.os.AsyncTask");
			} catch (Throwable e) {
				// ignore
			}
		}

		//初始化applike
		new KKApplike().onCreate();
	}

	// 只在第一次调用时初始化
	@Override
	public void onContextReady(Context context) {
		Logger.debug("MeshowApp", ">>123===MeshowApp init 0");
		// The flag is set before any work, so a nested or repeated call returns at once; if a
		// later step throws, the flag stays true and nothing retries.
		if (initialized)
			return;

		initialized = true;
		Logger.debug("MeshowApp", ">>123===MeshowApp init 1");
		AppInitializer.initAfterPermission(1);

		Logger.debug("MeshowApp", ">>123====init 3");
		HomeConfigManager.init();
		//异步进行一些初始化工作
		TaskExecutor.getInstance().execute(() -> {
			File httpCacheDir = new File(AppEnvironment.httpCacheDir);
			try {
				// The cache is capped at 1024 * 1024 * 128 = 134,217,728 bytes (128 MiB); a failed
				// install is only printed and the task continues.
				HttpResponseCache.install(httpCacheDir, 1024 * 1024 * 128);
			} catch (IOException e) {
				e.printStackTrace();
			}

			int versionCode = CommonUtil.getVersionCode();
			// The cache is invalidated when the saved version code differs from the running one,
			// e.g. saved 100 against current 101.
			if (AppSettings.getInstance().getSavedVersionCode() != versionCode){
				AppSettings.getInstance().setCacheValid(false);
			}

			String sourceChannel = CommonUtil.parseApkSource(MeshowApp.this);
			String preApkSource = AppSettings.getInstance().getApkSource();
			// A missing saved source also invalidates, as does a changed channel.
			if (preApkSource == null || !preApkSource.equals(sourceChannel)){
				AppSettings.getInstance().setCacheValid(false);
			}

			RoomDataCollection.getInstance().initCollection(getApplicationContext());
			//播放礼物准备
			GiftEffectHelper helper = GiftEffectHelper.getInstance();
			helper.init(getApplicationContext());
			helper.prepare();

			// Inside the lambda, this is the MeshowApp instance, while the later copy passes the
			// context argument.
			CommonUtil.copyAssetFile(AppEnvironment.soundCacheDir, "notification.aac", this);
			EmojiParser.loadEmojis(context);
			EmojiParser.loadEmotions(context);

			CommonUtil.copyAssetFile(AppEnvironment.pictureCacheDir, "new_share_pic.jpg", context);
			GlobalSyncManager.getInstance().start(null);
			ResourceDownloadManager.getInstance().checkGiftResources();
			ResourceDownloadManager.getInstance().checkEmotionResources();
			ResourceDownloadManager.getInstance().checkLevelResources();
			ResourceDownloadManager.getInstance().checkBadgeResources();
			ResourceDownloadManager.getInstance().checkAnimationResources();

			CommonUtil.fetchConfigCache();
			CommonUtil.fetchUserLevelResource();

			//版本update
			TaskQueue.getInstance().add(new VersionUpdateReq());
			AppSettings.getInstance().setAppStarted(true);
			// Detection runs only while CommonSetting reports that the x86 check has not been
			// done.
			if (!CommonSetting.getInstance().isHasCheckX86()) {
				X86RomDetector.detectX86Rom();
			}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {//SDK 21
				// On API 21 and later every supported ABI is appended to the existing token with
				// no separator, so arm64-v8a then armeabi-v7a gives "arm64-v8aarmeabi-v7a"; older
				// versions replace the token with the single CPU_ABI.
				String[] abis = Build.SUPPORTED_ABIS;
				for(int i=0; i<abis.length; i++) {
					AppEnvironment.sessionToken+=abis[i];
				}
			}else {
				AppEnvironment.sessionToken = Build.CPU_ABI;
			}

			// The substring test also matches x86_64, and this code only ever sets enabled to
			// true.
			if (AppEnvironment.sessionToken.contains("x86")) {
				AppEnvironment.enabled = true;
			}
		});

		StatManager.getInstance().setUploadUrls(ServerUrl.KK_STATISTICS_IS_UPLOAD_URL.getUrl(), ServerUrl.KK_STATISTICS_UPLOAD_DATA_URL.getUrl());
		StatManager.getInstance().init(new AlwaysOnStatsFilter(), AppSettings.getInstance().getStatUserId(),
				context, CommonUtil.getDeviceIdentifier(context), CommonUtil.getAccountStatus(),
				CommonUtil.getTimestamp(), "1", 11, CommonUtil.getVersionCode());
		RuntimeConfig.init();

		// HTTP DNS will not hand out expired IPs and resolves hosts again after network changes.
		HttpDnsService httpDns = HttpDns.getService(context.getApplicationContext(), "YOUR_HTTPDNS_ACCOUNT_ID");
		httpDns.setExpiredIPEnabled(false);
		httpDns.setPreResolveAfterNetworkChanged(true);

		//Bang
		ImConfig.loggedIn = true;
		// The IM server value is parsed as an int; a non-numeric value throws
		// NumberFormatException, skipping the rest of this method with initialized already true.
		ImSdk.setAccountConfig(ImConfig.accountType, Integer.parseInt(ServerEndpoint.IM_SERVER.getValue()));
		ImSdk.init(this);
		UserInfoCache.getInstance().init(this);
		ImNotifier.createDefault();
		DatabaseHolder.getDatabase();
		UnreadManager.getInstance();

		// The receivers are kept in fields so exit can release them and null them out.
		appStatusReceiver = new AppStatusBroadcastReceiver(getApplicationContext());
		transReceiver = new TransReceiver(getApplicationContext());
		startService(new Intent(this, AppStatusService.class));

		initAnalytics();

		//自定义等级标签初始化
        CustomRichLeverManager.init();
		Logger.debug("MeshowApp", ">>123====MeshowApp init 2");
	}

	private void startDaemon(Context context) {
		daemon = new Daemon(createDaemonConfig());
		daemon.start(context);
	}

	private DaemonConfig createDaemonConfig() {
		// Each process config pairs a process name with the push or assist service and receiver
		// class names.
		DaemonConfig.ProcessConfig pushConfig =
				new DaemonConfig.ProcessConfig("com.galmeto.meshow:pushservice", PushService.class.getCanonicalName(), PushReceiver.class.getCanonicalName());
		DaemonConfig.ProcessConfig assistConfig =
				new DaemonConfig.ProcessConfig("com.galmeto.meshow:assist", PushAssistService.class.getCanonicalName(), PushAssistReceiver.class.getCanonicalName());
		DaemonListener listener = new DaemonListener();

		return new DaemonConfig(pushConfig, assistConfig, listener);
	}

	class DaemonListener implements DaemonConfig.Listener {

		@Override
		public void onDaemonAssistantNeedStart(Context context) {
		}

		@Override
		public void onWatchDaemonDead(Context context) {
		}

		@Override
		public void onPersistentNeedFinish() {
		}
	}

	@Override
	public void exit() {
		Logger.debug("MeshowApp", ">>123====MeshowApp onAppExit<<");
		if (initialized) {
			// Clearing the flag first makes repeated or nested calls do nothing and lets
			// onContextReady run again later.
			initialized = false;

			destroyAnalytics();

			TaskQueue.getInstance().cancelAll();
			stopService(new Intent(this,
					AppStatusService.class));

			if (appStatusReceiver != null) {
				appStatusReceiver.release();
				appStatusReceiver = null;
			}

			if (transReceiver != null) {
				transReceiver.release();
				transReceiver = null;
			}

			RoomCacheHelper.clearCache();
			GlobalSyncManager.getInstance().stop();

			AppInitializer.shutdown();

			//释放礼物数字播放相关资源
			RoomDataCollection.getInstance().release();
			GiftEffectHelper.getInstance().release();
			GiftPlayCenter.endSound();

			DatabaseHolder.closeDatabase();
			UnreadManager.destroy();
			ChatRecordManager.getInstance().release();
			ChatCacheHelper.getInstance().release();

            if (HomeConfigManager.getInstance() != null) HomeConfigManager.getInstance().release();

			StatManager.getInstance().endPage(RemarkReporter.getPageName("41"), "00");
			Glide.get(this).clearMemory();

			GiftManager.getInstance().release();

			ImSdk.logout();

			TaskExecutor.getInstance().execute(() -> {
				// This targets the "http" subdirectory of httpCacheDir, deleting its contents and
				// then the directory itself.
				File httpCache = new File(AppEnvironment.httpCacheDir, "http");
				CommonUtil.deleteRecursively(httpCache);
				httpCache.delete();
			});
		}
	}

	@Override
    public void finishAllActivities() {
        // The base implementation runs first and exit follows; exitApp and onTerminate both pass
        // through here.
        super.finishAllActivities();
        exit();
    }

    @Override
    public void onTerminate() {
        Logger.debug("MeshowApp", ">>>>123====MeshowApp onTerminate<<<<");
        // Going through finishAllActivities runs exit's teardown before the base onTerminate.
        finishAllActivities();
        super.onTerminate();
    }

}
