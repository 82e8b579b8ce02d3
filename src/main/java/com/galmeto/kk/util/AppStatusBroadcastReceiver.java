/*
 * Tracks whether the app is in the foreground from local broadcasts, and keeps a refresh timer
 * running once a minute only while it is. AppStatusService sends these broadcasts with the same
 * package-name-plus-suffix action that the constructor registers, carrying an isForeground extra.
 * A switch from background to foreground reports a page event, and every foreground signal makes
 * sure the timer runs. Every background signal stops any running timer and dispatches a request,
 * and the first background signal after a foreground period also records the session start time.
 * release() unregisters the receiver and stops the timer.
 */
package com.galmeto.kk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RefreshTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SyncUserTask;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.statistics.StatManager;
import com.galmeto.kkcommon.cfg.ConfigManager;

import java.util.Timer;
import java.util.TimerTask;

public class AppStatusBroadcastReceiver extends BroadcastReceiver {
	private final static String TAG = AppStatusBroadcastReceiver.class.getSimpleName();
	private Context appContext;
	/**
	 * Starts true, so a first foreground broadcast does not count as a return from the background.
	 */
	private boolean wasForeground = true;
	private Context receiverContext;
    private Timer minuteTimer;
	private TimerTask refreshTask;
	/**
	 * Static and writable from elsewhere. When false, the next timer tick skips one RefreshTask
	 * and sets it back to true.
	 */
	public static boolean refreshAllowed = true;

	public AppStatusBroadcastReceiver(Context appContext) {
		this.appContext = appContext;
		IntentFilter filt = new IntentFilter();
		filt.addAction(appContext.getPackageName() + "meshow.AppStatusBroadcastReceiver");
		LocalBroadcastManager.getInstance(appContext).registerReceiver(this, filt);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		receiverContext = context;
		// A missing extra is treated as foreground.
		boolean isForeground = intent.getBooleanExtra("isForeground", true);
		try {
			if (isForeground) {
				if (!wasForeground) {
                    RemarkReporter.insertNormalPage(context,
                            RemarkReporter.getPageName("41"),
                            "03");
				}
                // Called on every foreground broadcast, but it only creates a timer when none is
                // running, so repeated polls do not stack timers.
                startMinuteTimer();
			} else {
                stopTimer(true);
				if (wasForeground) {
					AppInitializer.setSessionStartTime(System.currentTimeMillis());
					AppInitializer.setDebugEnabled(!AppSettings.getInstance().isVisitor());
					Logger.debug("AppStatusBroadcastReceiver", "KKCommon.setBackgroundTime = "
							+ AppInitializer.getSessionStartTime());
				}
				Logger.info("AppStatusBroadcastReceiver", "send TYPE_APP_TO_BACKGROUND recycleBySystem="
						+ KKCommonApplication.debugEnabled);
				RequestDispatcher.getInstance().sendRequest(-65483, new Object[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Updated outside the try, so the next broadcast compares against this state even if
		// handling above threw.
		wasForeground = isForeground;
	}

    /**
     * 通知定时器，每分钟刷新KKCommon里面数据
     */
    private void startMinuteTimer() {
        if (minuteTimer == null) {
            Logger.debug("hsw", "TYPE_REFRESH_ONE_MINUTE start");
            minuteTimer = new Timer(true);
            // A daemon timer whose first tick runs immediately and then every 60,000 ms.
            minuteTimer.schedule(createRefreshTask(), 0, 60 * 1000);
        }
    }

    private TimerTask createRefreshTask() {
		// Any earlier task is cancelled before the field is replaced.
		if (null != refreshTask) {
			refreshTask.cancel();
		}
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				Logger.debug("hsw", "TYPE_REFRESH_ONE_MINUTE");
				RequestDispatcher.getInstance().sendRequest(-65502, new Object[0]);
				// Refresh and user sync run only for logged-in users, and only while
				// getSessionStartTime() is zero or negative; onReceive sets that time to the
				// current clock when the app goes to the background.
				if (!AppSettings.getInstance().isVisitor() && AppInitializer.getSessionStartTime() <= 0) {
					if (refreshAllowed) {
						TaskQueue.getInstance().add(new RefreshTask());
					}else {
						refreshAllowed = true;
					}
					
					TaskQueue.getInstance().add(new SyncUserTask(true));
				}
			}
		};
		return refreshTask;
	}
   private void stopTimer(boolean sendData) {
       if (minuteTimer != null) {
           Logger.info(TAG, "cancel timer.");
           minuteTimer.cancel();
           minuteTimer = null;
           // The statistics calls run on the executor: the page is reported with code "02" and
           // marked inactive.
           TaskExecutor.getInstance().execute(new Runnable() {
               @Override
               public void run() {
                   StatManager.getInstance().startPage(RemarkReporter.getPageName("41"),
                           "02");
                   StatManager.getInstance().setPageActive(false);
                   Logger.info(TAG, "cancel timer backstageSendData");
               }});
           if (ConfigManager.getInstance().getAppConfig().getActorLevel()) {
               if (!KKCommonApplication.getInstance().isKeepAlive()) {
               }
           }
       }
	  if (null != refreshTask) {
		refreshTask.cancel();
		refreshTask = null;
	  } 
   }

	/**
	 * Unregisters first and then stops the timer. appContext is nulled afterwards, so release is
	 * meant to be called once.
	 */
	public void release() {
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
		appContext = null;
        stopTimer(false);
	}
}
