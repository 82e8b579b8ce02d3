/*
 * Tracks whether the app is in the foreground once registered for every activity's lifecycle
 * callbacks. Resuming any activity sets resumed and cancels a pending check. Pausing posts a check
 * 500 ms later that clears resumed only if no activity resumed meanwhile, so moving between
 * activities does not count as going to the background.
 */
package com.galmeto.bangim.frame.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.galmeto.kkcommon.util.Logger;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static ForegroundTracker INSTANCE = new ForegroundTracker();
    private static String TAG = ForegroundTracker.class.getSimpleName();


    private final int delayMillis = 500; //mSec
    private Runnable backgroundCheck;
    private boolean  resumed      = false;
    private boolean  paused       = true;
    /**
     * new Handler() binds to the Looper of the thread that first loads this class. That must be a
     * thread with a Looper, such as the main thread, and the delayed check runs there.
     */
    private Handler  handler      = new Handler();

    private ForegroundTracker() {

    }

    public static void register(Application app){
        app.registerActivityLifecycleCallbacks(INSTANCE);
    }

    public static ForegroundTracker getInstance(){
        return INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        resumed = true;
        if (backgroundCheck!=null) {
            handler.removeCallbacks(backgroundCheck);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        // Only one check is pending at a time, because an older one is removed before posting.
        if (backgroundCheck!=null) {
            handler.removeCallbacks(backgroundCheck);
        }

        handler.postDelayed(backgroundCheck = new Runnable(){
            @Override
            public void run() {
                // Example: a pause at 0 ms with no resume leaves both flags true at 500 ms, so
                // resumed turns false. A resume at 200 ms would have removed this check.
                if (resumed&&paused){
                    resumed = false;
                    Logger.info(TAG,"went background");
                } else {
                    Logger.info(TAG, "still foreground");
                }
            }
        }, delayMillis);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean isResumed(){
        return resumed;
    }
}
