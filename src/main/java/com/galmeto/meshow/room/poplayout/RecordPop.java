/*
 * Runs the screen-capture controls in a bottom popup and reports every tap to a CaptureCallback.
 * The capture button calls onPermissionGranted, and the record button asks onRecordState for the
 * opposite of the current state. A tap never changes the pop's own recording state: the owner
 * calls showRecording when a recording begins and resetState when it ends. While recording,
 * timeUpdater reposts itself on the given handler every second to show the elapsed time. On
 * dismiss it reports a stop for any running recording and then calls onCaptureStop.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.ScreenCaptureManager;

import java.util.Locale;

/**
 * Bottom pop of the screen capture: one button takes a screenshot, the other starts and stops a
 * recording whose running time is shown while it lasts. Closing the pop stops a recording.
 */
public class RecordPop extends BasePopWindow {

    private final Handler handler;
    private final ScreenCaptureManager.CaptureCallback callback;
    private final View captureButton;
    private final View recordButton;
    private final TextView timeText;
    /**
     * Only showRecording sets this and only resetState clears it.
     */
    private boolean recording;
    /**
     * Wall-clock start time in milliseconds, which the shown time counts from.
     */
    private long recordStart;

    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                // Shows elapsed whole seconds as mm:ss. For example, 125 s gives 02:05. Past 99
                // minutes the minute field grows, so 6000 s gives 100:00.
                long seconds = (System.currentTimeMillis() - recordStart) / 1000;
                timeText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                // The chain ends by itself once recording is false, and resetState also removes
                // any pending run.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public RecordPop(Context context, Handler handler, ScreenCaptureManager.CaptureCallback callback) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_record_pop, null));
        this.handler = handler;
        this.callback = callback;
        setAnimationStyle(R.style.KKRoomPopupShareAnimation);
        View contentView = getContentView();
        captureButton = contentView.findViewById(R.id.capture_btn);
        recordButton = contentView.findViewById(R.id.record_btn);
        timeText = (TextView) contentView.findViewById(R.id.record_time);
        contentView.findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());
        captureButton.setOnClickListener(v -> {
            // Ignored while recording; the button is also disabled then.
            if (!recording && this.callback != null) {
                this.callback.onPermissionGranted();
            }
        });
        recordButton.setOnClickListener(v -> {
            if (this.callback != null) {
                // Asks for the opposite of the current state; the second argument is 0 for every
                // call in this class.
                this.callback.onRecordState(!recording, 0);
            }
        });
        setOnDismissListener(() -> {
            if (recording && this.callback != null) {
                // A running recording is reported stopped before the capture session ends.
                this.callback.onRecordState(false, 0);
            }
            if (this.callback != null) {
                this.callback.onCaptureStop();
            }
        });
        // The pop starts idle, with the time hidden and capture enabled.
        resetState();
    }

    public void setCaptureEnabled(boolean enabled) {
        captureButton.setEnabled(enabled);
    }

    /**
     * The recording has started: the record button turns into the stop button and the clock runs.
     */
    public void showRecording() {
        recording = true;
        recordStart = System.currentTimeMillis();
        recordButton.setSelected(true);
        captureButton.setEnabled(false);
        timeText.setVisibility(View.VISIBLE);
        // Removing any pending run first keeps a repeated call from running two update chains at
        // once.
        handler.removeCallbacks(timeUpdater);
        // post runs the updater on the handler's next turn, so 00:00 appears without waiting a
        // second.
        handler.post(timeUpdater);
    }

    public void resetState() {
        recording = false;
        handler.removeCallbacks(timeUpdater);
        recordButton.setSelected(false);
        captureButton.setEnabled(true);
        timeText.setText("");
        timeText.setVisibility(View.GONE);
    }
}
