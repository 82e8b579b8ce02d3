/*
 * A background service that polls whether the app process is in the foreground and broadcasts the
 * answer locally to AppStatusBroadcastReceiver under the shared action string. Each service
 * instance keeps one poll thread, and further start commands reuse it while it is alive. The
 * thread loops until onDestroy interrupts it; the resulting InterruptedException from sleep is
 * caught outside the loop, which ends the thread.
 */
package com.galmeto.kk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.CommonSetting;

import java.util.Iterator;
import java.util.List;

public class AppStatusService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	private ActivityManager activityManager;
	private String appPackageName;
	private Thread pollThread;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		appPackageName = getPackageName();
		if (pollThread != null && pollThread.isAlive()) {
			return super.onStartCommand(intent, flags, startId);
		}
		pollThread = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						// While the remind flag is set this waits six 500 ms sleeps (3 s) per
						// poll. With the flag off it breaks after the first sleep, so polling runs
						// every 0.5 s.
						for (int i = 0; i < 6; i++) {
							Thread.sleep(500);
							if (!CommonSetting.getInstance().isRemindFlag()) {
								break;
							}
						}
						Intent intent = new Intent(appPackageName + "meshow.AppStatusBroadcastReceiver");
						intent.putExtra("isForeground", isAppForeground());
						LocalBroadcastManager.getInstance(KKCommonApplication.getInstance()).sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		};
		pollThread.start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (pollThread != null) {
			pollThread.interrupt();
			pollThread = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when a process named exactly as the package has importance 100 (the
	 * platform's IMPORTANCE_FOREGROUND value) and the keyguard is not restricting input. A null or
	 * unmatched process list gives false.
	 */
	private boolean isAppForeground() {
		List<RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		if (appProcessInfos != null) {
			Iterator<RunningAppProcessInfo> iterator = appProcessInfos.iterator();

			while (iterator.hasNext()) {
				RunningAppProcessInfo appProcessInfo = iterator.next();
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// 前台进程，并且不是在锁屏界面
				if (appProcessInfo.processName.equals(appPackageName) && appProcessInfo.importance == 100
						&& !km.inKeyguardRestrictedInputMode()) {
					return true;
				}
			}
		}

		return false;
	}
}
