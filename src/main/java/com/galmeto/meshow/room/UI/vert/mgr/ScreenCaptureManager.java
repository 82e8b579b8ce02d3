/*
 * Handles screenshots and screen recording in the room, from the projection grant through to
 * sharing the result. onActivityResult with request code 100 and RESULT_OK stores a new
 * MediaProjection and shows RecordPop. The CaptureCallback built in the constructor is shared by
 * RecordPop, CaptureHelper and ScreenRecorder and routes their events. A granted permission leads
 * to a capture, a record-state change starts or stops the recorder, and a finished file goes to
 * startUpload on the main-looper handler. The pause, resume, detach and live-end callbacks stop
 * any recording and reset the popup; onExit and onDestroy also release the projection.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.RecordPop;
import com.galmeto.meshow.room.poplayout.RoomSharePop;
import com.galmeto.meshow.room.screencapture.CaptureHelper;
import com.galmeto.meshow.room.screencapture.ScreenRecorder;

public class ScreenCaptureManager extends BaseManager implements VertRoomCallback.StateCallback, VertRoomCallback.LifecycleCallback {
    private final View rootView;
    /**
     * Bound to the context's main looper, so every task posted here runs on the UI thread.
     */
    private final Handler handler;
    Context context;
    private RoomCallbacks.RecordCallback listener;
    private ScreenRecorder recorder;
    /**
     * Current screen-capture grant. It is replaced on each granted result and stopped on exit and
     * destroy.
     */
    private MediaProjection projection;

    RecordPop recordPop;
    RoomSharePop uploadPop;
    private CaptureHelper captureHelper;

    private GiftListInfo roomInfo;
    private CaptureCallback callback;

    public interface CaptureCallback {
        public void onRecordStart();

        public void onRecordFinish(String path, int code, int width, int height);

        public void onCaptureFile(String path);

        public void onRecordState(boolean isLegal, int reason);

        public void onPermissionGranted();

        public void onCaptureStop();
    }

    public ScreenCaptureManager(Context context, View root, RoomCallbacks.RecordCallback recordCallback) {
        this.context = context;
        this.rootView = root;
        handler = new Handler(this.context.getMainLooper());
        this.listener = recordCallback;

        // A single callback instance is built here and passed to every helper, so all capture and
        // record events arrive in this one place.
        callback = new CaptureCallback() {
            @Override
            public void onPermissionGranted() {
                if (handler != null) {
                    if (captureHelper == null) {
                        // The helper is created on the first grant and reused after that.
                        captureHelper = new CaptureHelper(callback, handler);
                    }
                    // The capture starts 500 ms after the grant; onDestroy removes it if it is
                    // still pending.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            captureHelper.capture(ScreenCaptureManager.this.context, projection);
                        }
                    }, 500);
                    if (recordPop != null) {
                        // Capturing stays disabled until onCaptureFile turns it back on, which
                        // blocks a second capture while one is running.
                        recordPop.setCaptureEnabled(false);
                    }
                }
            }

            @Override
            public void onCaptureStop() {
                if (listener != null) {
                    listener.onCaptureStopped();
                }
            }

            @Override
            public void onCaptureFile(final String path) {
                if (handler != null) {
                    if (recordPop != null) {
                        recordPop.setCaptureEnabled(true);
                        recordPop.dismiss();
                    }
                    // A null path means the capture failed; only an error toast is shown and
                    // nothing is uploaded.
                    if (path == null) {
                        CommonUtil.showToast(R.string.kk_screen_capture_error);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startUpload(path, 0, 0);
                            }
                        });
                    }


                }
            }

            @Override
            public void onRecordState(boolean show, int reason) {
                // true starts recording, building the recorder on first use. false stops it with
                // the given reason, and does nothing if no recorder exists.
                if (show) {
                    if (recorder == null) {
                        recorder = new ScreenRecorder(callback);
                    }
                    recorder.start(ScreenCaptureManager.this.context, projection);
                } else if (recorder != null) {
                    recorder.stop(false, reason);
                }
            }

            @Override
            public void onRecordStart() {
                if (recordPop != null) {
                    recordPop.showRecording();
                }
            }

            @Override
            public void onRecordFinish(final String path, int code, final int width, final int height) {
                if (path == null) {
                    // Codes 1, 2 and 3 each get their own error text and any other code gets the
                    // general one. The popup is then reset so recording can start again.
                    switch (code) {
                        case 1:
                            CommonUtil.showToast(R.string.kk_screen_record_error_folder);
                            break;
                        case 2:
                            CommonUtil.showToast(R.string.kk_screen_record_error_space);
                            break;
                        case 3:
                            CommonUtil.showToast(R.string.kk_screen_record_error_min);
                            break;
                        default:
                            CommonUtil.showToast(R.string.kk_screen_record_error);
                    }
                    if (recordPop != null) {
                        recordPop.resetState();
                    }
                } else {
                    if (recordPop != null) {
                        recordPop.dismiss();
                    }
                    // Recordings are passed to startUpload with their width and height, while
                    // captures are passed with 0 and 0.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startUpload(path, width, height);
                        }
                    });
                }
            }

        };
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onExit() {
        if (recorder != null) {
            // Every lifecycle stop passes true and 0, unlike the user-driven stop in
            // onRecordState, which passes false and a reason.
            recorder.stop(true, 0);
        }
        if (recordPop != null) {
            recordPop.resetState();
        }
        if (listener != null) {
            listener.onRecordStateChanged(false);
        }
        // The projection is released on exit, so another grant through onActivityResult is needed
        // before the next capture.
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    @Override
    public void onPause() {
        if (recorder != null) {
            recorder.stop(true, 0);
        }
        if (recordPop != null) {
            recordPop.resetState();
        }
    }

    /**
     * Resume also stops recording and reports the state as not recording to the listener.
     */
    @Override
    public void onResume() {
        if (recorder != null) {
            recorder.stop(true, 0);
        }
        if (recordPop != null) {
            recordPop.resetState();
        }
        if (listener != null) {
            listener.onRecordStateChanged(false);
        }
    }

    @Override
    public void onLiveEnd() {
        if (recorder != null) {
            recorder.stop(true, 0);
        }
        if (recordPop != null) {
            recordPop.resetState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // A null token removes every pending task, including a capture still waiting on its
            // 500 ms delay.
            handler.removeCallbacksAndMessages(null);
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    @Override
    public void onDetach() {
        if (recorder != null) {
            recorder.stop(true, 0);
        }
        if (recordPop != null) {
            recordPop.resetState();
        }
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onRoomInfo(GiftListInfo info) {
        // The info is cached so that an upload popup created later gets it; an existing popup is
        // updated at once.
        roomInfo = info;
        if (uploadPop != null) {
            uploadPop.setRoomInfo(roomInfo);
        }
    }

    @Override
    public void onPageIndexChanged(int index) {

    }

    private void startUpload(String path, int width, int height) {
        // Null or empty paths are ignored.
        if (!TextUtils.isEmpty(path)) {
            // The upload popup is created once and reused for every later file.
            if (uploadPop == null) {
                Logger.info("uploadVideo", "RoomCapturePop start");
                uploadPop = new RoomSharePop(context, handler);
                uploadPop.resetToDefault();
                uploadPop.setRoomInfo(roomInfo);
            }
            uploadPop.showAtBottom(rootView);
            // The file extension decides the view: ".mp4" is shown as a video with its size, and
            // any other path as an image.
            if (path.endsWith(".mp4")) {
                uploadPop.showRecordedVideo(path, width, height);
            } else {
                uploadPop.showCaptureImage(path);
            }
        }
    }

    private void showRecordPop() {
        if (recordPop == null) {
            recordPop = new RecordPop(context, handler, callback);
        }
        recordPop.showAtBottom(rootView);
        if (listener != null) {
            listener.onRecordPopShown();
        }
        // Audio permission is requested each time the popup is shown. Like onActivityResult, this
        // requires context to be an Activity.
        CommonUtil.requestPermission((Activity) context, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // MediaProjection needs API level 21, so results on older versions are ignored apart
            // from the listener call below.
            if (resultCode == Activity.RESULT_OK && data != null && Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) ((Activity) context).getApplicationContext()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // Any earlier grant is stopped before it is replaced.
                if (projection != null) {
                    projection.stop();
                    projection = null;
                }
                projection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data);
                showRecordPop();
            }
            // The listener is told recording is off for every result with code 100, whether or not
            // the grant succeeded.
            if (listener != null) {
                listener.onRecordStateChanged(false);
            }
        }
    }

}
