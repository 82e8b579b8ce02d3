package com.galmeto.meshow.room.screencapture;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.StatFs;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.UI.vert.mgr.ScreenCaptureManager;

import java.io.File;

/**
 * Records the screen and the microphone into an mp4 through a MediaProjection. The result goes to
 * onRecordFinish: the file with its size, or a null path with a code: 1 no folder, 2 not enough
 * space, 3 shorter than the minimum, 4 the recorder failed, or the reason the recording was
 * stopped for.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    private static final long MIN_DURATION = 3000;
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

    private final ScreenCaptureManager.CaptureCallback callback;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String path;
    private long startTime;
    private int width;
    private int height;

    public ScreenRecorder(ScreenCaptureManager.CaptureCallback callback) {
        this.callback = callback;
    }

    public static String getRecordDir() {
        return AppEnvironment.videoCacheDir + "record/";
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    public void start(Context context, MediaProjection projection) {
        if (isRecording() || projection == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        File dir = new File(getRecordDir());
        if (!dir.exists() && !dir.mkdirs()) {
            report(null, 1);
            return;
        }
        if (new StatFs(dir.getAbsolutePath()).getAvailableBytes() < MIN_FREE_SPACE) {
            report(null, 2);
            return;
        }
        // Half the screen size, kept even for the encoder.
        width = AppEnvironment.screenWidth / 2 / 2 * 2;
        height = AppEnvironment.screenHeight / 2 / 2 * 2;
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        path = new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(25);
            mediaRecorder.prepare();
            virtualDisplay = projection.createVirtualDisplay("kk_record", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            startTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onRecordStart();
            }
        } catch (Exception e) {
            Logger.error(TAG, "start failed " + e);
            release();
            deleteFile();
            report(null, 4);
        }
    }

    /**
     * cancel drops the file and reports nothing. Otherwise a non-zero reason is reported as the
     * failure code; with reason 0 the file is reported, or code 3 when it is too short.
     */
    public void stop(boolean cancel, int reason) {
        if (!isRecording()) {
            return;
        }
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            // stop throws when no frame was written yet.
            stopped = false;
        }
        long duration = System.currentTimeMillis() - startTime;
        release();
        if (cancel) {
            deleteFile();
            return;
        }
        if (reason != 0) {
            deleteFile();
            report(null, reason);
        } else if (!stopped || duration < MIN_DURATION) {
            deleteFile();
            report(null, 3);
        } else {
            report(path, 0);
        }
    }

    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void deleteFile() {
        if (path != null) {
            new File(path).delete();
            path = null;
        }
    }

    private void report(String file, int code) {
        if (callback != null) {
            callback.onRecordFinish(file, code, width, height);
        }
    }
}
