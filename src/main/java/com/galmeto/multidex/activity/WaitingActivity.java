/*
 * Shows a placeholder text screen, then forwards to another activity. On creation, a timer thread
 * polls the application's test flag every 100 ms. Once the flag is set, the thread points the
 * incoming intent at the class named in the "target" extra within this package, starts that
 * activity and finishes this one. Destroying the screen sets a shared flag that ends the poll.
 */
package com.galmeto.multidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingActivity extends BaseActivity {

    private Timer timer;

    /**
     * Written on the main thread in onDestroy and read on the timer thread, hence volatile.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("wait for dex loading");
        setContentView(textView);
        scheduleLaunch();
    }

    private void scheduleLaunch() {
        Intent intent = getIntent();
        final String target = intent.getStringExtra("target");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Poll until the application reports it is ready, then launch the target
                while (true) {
                    if (destroyed) {
                        return;
                    }
                    KKCommonApplication.updateTestEnabled();
                    if (KKCommonApplication.testEnabled) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed. Polling goes on with no time limit until
                        // the flag is set or the screen is destroyed.
                        e.printStackTrace();
                    }
                    Logger.debug("hsw", "waiting");
                }
                // Reuses the received intent, so its extras pass on to the target activity.
                intent.setClassName(WaitingActivity.this.getPackageName(), target);
                WaitingActivity.this.startActivity(intent);
                WaitingActivity.this.finish();
            }
        }, 0L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Cancelling a Timer does not stop a task that is already running, so the destroyed flag
        // is what ends the loop; cancel only keeps a pending task from starting.
        if (timer != null) {
            timer.cancel();
        }
    }
}
