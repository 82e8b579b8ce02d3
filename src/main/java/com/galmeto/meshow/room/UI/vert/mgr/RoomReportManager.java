/*
 * Files a report against a user from the room, either directly or with a screenshot attached. For
 * type 2 reports the chosen level is sent at once as a UserReportReq. For type 1 it asks the
 * platform for screen-capture permission with request code 5, and the host must forward the result
 * to onActivityResult. That obtains a MediaProjection, mirrors the screen into an ImageReader,
 * saves one frame as a JPEG and hands it to the upload task handler. The upload reply reaches
 * onResult through the RequestDispatcher registration, and commitReport then sends the stored
 * reportInfo with the photo URL.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.download.DownloadItem;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UserReportReq;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.BitmapUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.ReportMenuDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.upload.UploadTaskHandler;

import java.nio.ByteBuffer;

/**
 * 举报模块Manager类
 */

public class RoomReportManager implements ResultCallback<ResponseParser> {

    private static final String TAG = RoomReportManager.class.getSimpleName();
    /**
     * The report waiting for a screenshot URL. It is set before capture starts and cleared only
     * after a successful commit, so a failed send leaves it in place.
     */
    private UserRecord reportInfo;
    //回调
    protected ReportListener callback;
    protected ReportMenuDialog reportDialog;
    private Context context;
    /**
     * Created with the constructing thread's Looper. release nulls it, which makes captureScreen
     * return early afterwards.
     */
    private Handler handler;
    private MediaProjectionManager projectionManager;
    private String listenerKey;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * Kept across captures: onActivityResult stops the previous projection before storing a new
     * one, and only release stops it for good.
     */
    private MediaProjection mediaProjection;


    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread.
     * release must later undo the dispatcher registration.
     */
    public RoomReportManager(Context c) {
        context = c;
        // 注册 handler，监听 Request 回调。
        listenerKey = RequestDispatcher.getInstance().register(this);
        // 主线程 Handler
        handler = new Handler();
    }

    /**
     * Casts context to Activity to read the screen density, so the manager must be built with an
     * Activity. The reader is created once with room for two frames and reused while it is open.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void captureScreen() {
        if (mediaProjection == null || context == null || handler == null) return;
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(AppEnvironment.screenWidth, AppEnvironment.getUsableWidth(), PixelFormat.RGBA_8888, 2);
        }
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", AppEnvironment.screenWidth, AppEnvironment.getUsableWidth(), display.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        // The virtual display needs time to deliver a frame, so the read is delayed 300 ms. If no
        // frame has arrived by then, nothing is saved or uploaded, and the display and reader are
        // released.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    int imageWidth = image.getWidth();
                    int imageHeight = image.getHeight();
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows can be wider than the image. Example: width 1080, pixel stride 4, row
                    // stride 4352 gives 4352 - 4320 = 32 bytes of padding, so the bitmap is made
                    // 1088 pixels wide to match the buffer and then cropped back to 1080.
                    int rowPadding = rowStride - pixelStride * imageWidth;
                    Bitmap bitmap = Bitmap.createBitmap(imageWidth + rowPadding / pixelStride, imageHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight);
                    // The file name comes from the current time in milliseconds, so each capture
                    // writes a new JPEG at quality 80. Its URL arrives later through onResult, not
                    // here.
                    String path = AppEnvironment.pictureCacheDir + System.currentTimeMillis() + ".jpg";
                    BitmapUtil.saveBitmap(context, bitmap, path, 80);
                    DownloadItem item = new DownloadItem(path, 7);
                    item.setContext(context);
                    UploadTaskHandler.create().startTask(item);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    image.close();
                    releaseProjection();
                } else {
                    releaseProjection();
                }
            }
        }, 300);
    }

    /**
     * Needs a pending report, a URL and a context; otherwise nothing is sent. On success the level
     * is tracked, a toast is shown, the listener is told and the pending report is dropped; on
     * failure the listener gets the response code.
     */
    private void commitReport(String photoUrl) {
        if (reportInfo != null && photoUrl != null && context != null) {
            reportInfo.setAvatarUrl(photoUrl);
            TaskQueue.getInstance().add(new UserReportReq(new ResultCallback<SimpleParser>() {
                @Override
                public void onResult(SimpleParser response) throws Exception {
                    if (response.isSuccess()) {
                        CommonUtil.trackPushOption(context, reportInfo.getLevel());
                        CommonUtil.showToast(R.string.kk_user_report_success);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        reportInfo = null;
                    } else {
                        if (callback != null) {
                            callback.onError(response.getCode());
                        }
                    }
                }
            }, reportInfo));
        }
    }

    /**
     * Sends the report exactly as given, with no screenshot, and does not touch the pending
     * reportInfo.
     */
    private void submitReport(UserRecord report) {
        if (report == null || context == null) {
            return;
        }
        TaskQueue.getInstance().add(new UserReportReq(new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser response) throws Exception {
                if (response.isSuccess()) {
                    CommonUtil.trackPushOption(context, report.getLevel());
                    CommonUtil.showToast(R.string.kk_user_report_success);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode());
                    }
                }
            }
        }, report));
    }

    /**
     * Only state 206 is handled: a successful upload reply carrying a PhotoInfo leads to
     * commitReport, posted to the handler's thread. Replies of any other state are ignored.
     */
    @Override
    public void onResult(final ResponseParser response) throws Exception {

        switch (response.getState()) {
            case 206: {
                // get upload url, then start to upload

                if (response.isSuccess()) {
                    ParseResultHolder holder = (ParseResultHolder) response;
                    try {
                        final PhotoInfo photoInfo = (PhotoInfo) holder.getExtra();
                        if (photoInfo != null) {
                            handler.post(() -> commitReport(photoInfo.photoUrl));
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

        }
    }

    /**
     * 释放截屏时候的资源
     */
    public void releaseProjection() {
        // Frees the virtual display and the image reader, so the next capture creates new ones;
        // the MediaProjection itself stays alive.
        if (Build.VERSION.SDK_INT >= 21) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        }
    }

    /**
     * Type 1 goes through the screenshot path and type 2 sends directly; any other type shows
     * nothing. The page visit is recorded for every type.
     */
    public void reportByType(UserRecord report, BaseRoomFragment roomFragment, RoomPopup dialog) {

        switch (report.getType()) {
            case 1:
                reportFromFragment(report, roomFragment, dialog);
                break;
            case 2:
                reportWithMenu(report, roomFragment, dialog);
                break;
        }
        RemarkReporter.insertNormalPage(context, "327", "32701");
    }

    /**
     * Skips the menu when the fragment is detached or its activity is finishing, so no dialog is
     * attached to a dying window.
     */
    public void reportFromFragment(UserRecord report, Fragment fragment, RoomPopup dialog) {
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && report != null) {
            showReportMenu(report, fragment, dialog);
        }
    }

    private void dismissDialogIfShowing(RoomPopup dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissPopup();
        }
    }

    /**
     * Alternative entry point that always takes the screenshot path. Each option sets the level on
     * the stored report and starts the permission request from context, which must be an Activity.
     */
    public void showReportDialog(UserRecord reportInfo) {
        this.reportInfo = reportInfo;
        reportDialog = new ReportMenuDialog(context);
        reportDialog.addItem(R.string.kk_user_report_red, v -> {
            this.reportInfo.level = 1;
            requestScreenCapturePermission(context);
            reportDialog.dismiss();
        });
        reportDialog.addItem(R.string.kk_user_report_yellow, v -> {
            this.reportInfo.level = 2;
            requestScreenCapturePermission(context);
            reportDialog.dismiss();
        });
        reportDialog.addItem(R.string.kk_user_report_green, v -> {
            this.reportInfo.level = 3;
            requestScreenCapturePermission(context);
            reportDialog.dismiss();
        });
        reportDialog.addItem(R.string.kk_user_report_other, v -> {
            this.reportInfo.level = 4;
            requestScreenCapturePermission(context);
            reportDialog.dismiss();
        });
        reportDialog.build();
        reportDialog.show();
        reportDialog.setStyle(2);
    }

    private void requestScreenCapturePermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            ((Activity) context).startActivityForResult(projectionManager.createScreenCaptureIntent(), 5);
        }
    }

    /**
     * Each of the four options reports with levels 1 to 4, then closes the calling popup and the
     * menu itself.
     */
    private void showReportMenu(UserRecord report, Fragment fragment, RoomPopup dialog) {
        reportDialog = new ReportMenuDialog(context);
        reportDialog.addItem(R.string.kk_user_report_red, v -> {
            reportWithLevel(1, report, fragment);
            dismissDialogIfShowing(dialog);
            reportDialog.dismiss();
        });
        reportDialog.addItem(R.string.kk_user_report_yellow, v -> {
            reportWithLevel(2, report, fragment);
            dismissDialogIfShowing(dialog);
            reportDialog.dismiss();
        });
        reportDialog.addItem(R.string.kk_user_report_green, v -> {
            reportWithLevel(3, report, fragment);
            dismissDialogIfShowing(dialog);
            reportDialog.dismiss();
        });
        reportDialog.addItem(R.string.kk_user_report_other, v -> {
            reportWithLevel(4, report, fragment);
            dismissDialogIfShowing(dialog);
            reportDialog.dismiss();
        });
        reportDialog.build();
        reportDialog.show();
        reportDialog.setStyle(2);
    }

    /**
     * The level is written onto the caller's report before dispatch. Type 2 is sent now; type 1
     * waits for capture permission.
     */
    private void reportWithLevel(int level, UserRecord report, Fragment fragment) {
        report.setLevel(level);
        switch (report.getType()) {
            case 2:
                submitReport(report);
                break;
            case 1:
                requestCaptureForFragment(report, fragment);
                break;
        }
    }

    /**
     * Stores a fresh copy of the report's update time, label, type, level and expiry as the
     * pending report. The request goes through the fragment, so its host must forward the result
     * here.
     */
    private void requestCaptureForFragment(UserRecord report, Fragment fragment) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            reportInfo = new UserRecord();
            reportInfo.setUpdateTime(report.updateTime);
            reportInfo.setLabel(report.label);
            reportInfo.setType(report.type);
            reportInfo.setLevel(report.level);
            reportInfo.setExpireTime(report.expireTime);
            projectionManager = (MediaProjectionManager) fragment.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            fragment.startActivityForResult(projectionManager.createScreenCaptureIntent(), 5);
        }
    }

    public void reportWithMenu(UserRecord report, Fragment fragment, RoomPopup dialog) {
        if (report != null && fragment != null) {
            showReportMenu(report, fragment, dialog);
        }
    }

    /**
     * Accepts request codes 5 and 6 when result data is present. The old projection is stopped
     * before the new one replaces it, so at most one runs at a time; capture then starts right
     * away.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && android.os.Build.VERSION.SDK_INT >= 21) {
            switch (requestCode) {
                case 5:
                case 6:
                    if (projectionManager != null) {
                        if (mediaProjection != null) {
                            mediaProjection.stop();
                        }
                        mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);
                    }
                    try {
                        captureScreen();
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    /**
     * Stops the projection, unregisters from the dispatcher and removes pending handler posts,
     * including a delayed frame read. Nulling the handler makes later captures return early.
     */
    public void release() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        RequestDispatcher.getInstance().unregister(listenerKey);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        releaseProjection();

        if (callback != null) {
            callback = null;
        }
    }

    /**
     * Receives the outcome of a report send: success, or the server's response code on failure.
     */
    public interface ReportListener {

        void onSuccess();

        void onError(long code);
    }
}
