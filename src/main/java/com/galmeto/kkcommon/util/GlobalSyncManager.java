package com.galmeto.kkcommon.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.galmeto.kkcommon.cfg.RuntimeConfig;

/**
 * Keeps the downloadable resources (gifts, emotions, levels, badges, animations) in step with
 * the server while the app runs: after start, ResourceDownloadManager checks them again every
 * RuntimeConfig.refreshMinutes (at least every 30 minutes), until stop.
 */
public class GlobalSyncManager {
    private static final String TAG = "GlobalSyncManager";
    private static final long MIN_INTERVAL_MS = 30 * 60 * 1000L;
    private static GlobalSyncManager instance;

    private HandlerThread thread;
    private Handler handler;
    private Runnable onSynced;

    public static synchronized GlobalSyncManager getInstance() {
        if (instance == null) {
            instance = new GlobalSyncManager();
        }
        return instance;
    }

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "sync resources");
            ResourceDownloadManager manager = ResourceDownloadManager.getInstance();
            manager.checkGiftResources();
            manager.checkEmotionResources();
            manager.checkLevelResources();
            manager.checkBadgeResources();
            manager.checkAnimationResources();
            Runnable callback = onSynced;
            if (callback != null) {
                callback.run();
            }
            Handler h = handler;
            if (h != null) {
                h.postDelayed(this, interval());
            }
        }
    };

    /**
     * Starts the periodic sync; the first round comes one interval from now. onSynced (may be
     * null) runs on the sync thread after each round.
     */
    public synchronized void start(Runnable onSynced) {
        this.onSynced = onSynced;
        if (thread != null) {
            return;
        }
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.postDelayed(syncTask, interval());
    }

    public synchronized void stop() {
        if (thread == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
        thread = null;
        handler = null;
        onSynced = null;
    }

    private static long interval() {
        return Math.max(MIN_INTERVAL_MS, RuntimeConfig.refreshMinutes * 60 * 1000L);
    }
}
