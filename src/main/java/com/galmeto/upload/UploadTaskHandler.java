/*
 * Connects an upload to a DownloadItem. startTask builds an UploadRequest from the item with this
 * handler as the callback, and progress is drawn on whatever view the item's tag holds. The result
 * is broadcast through RequestDispatcher as code 206 with result 0 on success or a failure code
 * otherwise. The success and failure callbacks clear task, so later events on the same handler
 * broadcast nothing.
 */
package com.galmeto.upload;

import android.app.ProgressDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.download.DownloadItem;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class UploadTaskHandler implements UploadCallback {

    private DownloadItem task = null;

    private Object progressView;

    private UploadTaskHandler() {}

    public static UploadTaskHandler create() {
        return new UploadTaskHandler();
    }

    /**
     * Throws before any upload starts if the item or its context is missing. The task is stored
     * first because the callbacks read its tag, code and context.
     */
    public void startTask(DownloadItem task) {
        this.task = task;
        if(this.task == null || this.task.getContext() == null) {
            throw new RuntimeException("upload task has no context");
        }
        UploadRequest uploadRequest = new UploadRequest(UploadTaskHandler.this.task.getContext(),
                task.getCode(), task.getName(), UploadTaskHandler.this);
        UploadManager.getInstance().upload(uploadRequest);
    }


    @Override
    public void onProgress(int currentBytes, int totalBytes, JSONObject json) {
        // The percentage is the byte ratio times 100, truncated, so 512 of 2048 bytes gives 25.
        int percent = (int) (((float) currentBytes / (float) totalBytes) * 100);
        Logger.debug("position", "------------>>mPercent" + percent);
        // The tag's type picks the display: a TextView gets the uploading text plus the
        // percentage, a ProgressBar gets the percentage, a ProgressDialog gets only values from 1
        // to 99, and anything else is logged.
        if (task != null  && task.getContext() != null && task.getTag() != null) {
            progressView = task.getTag();
            if (progressView == null) {
                task = null;
                return;
            }
            if (progressView instanceof TextView) {
                if (task != null && task.getContext() != null) {
                    ((TextView) progressView).setText(task.getContext().getString(R.string.kk_uploading) + percent + "%");
                }
            } else if (progressView instanceof ProgressBar) {
                ((ProgressBar) progressView).setProgress(percent);
            } else if (progressView instanceof ProgressDialog) {
                if (percent > 0 && percent < 100) {
                    ((ProgressDialog) progressView).setProgress(percent);
                }
            } else {
                Logger.verbose("", "==>illegal View");
            }
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            Logger.debug("onSuccess", "------------>>onSuccess" + json);
            // Only a TagCode of 0 counts as success. A missing TagCode leaves -1, which takes the
            // failure branch.
            int tag = -1;
            if (json != null && json.has("TagCode")) {
                tag = json.getInt("TagCode");
            }

            if (tag == 0) {
                String attachUrl = "";
                String thumbUrl = "";
                int pictureId = 0;
                if (json.has("url")) {
                    attachUrl = json.getString("url");
                }
                if (json.has("thumbUrl")) {
                    thumbUrl = json.getString("thumbUrl");
                }
                if (json.has("pictureId")) {
                    pictureId = json.getInt("pictureId");
                }
                // Keys missing from the JSON leave 0 or empty strings in the PhotoInfo.
                PhotoInfo photo = new PhotoInfo();
                photo.photoId = pictureId;
                photo.photoUrl = attachUrl;
                photo.thumbUrl = thumbUrl;
                RequestDispatcher.getInstance().sendWithResultCode(206,
                        0L, new Serializable[]{task.getCode(), photo});
            } else {
                // Any non-zero TagCode is sent as 103 with the upload-failed text.
                RequestDispatcher.getInstance().sendWithResultCode(206,
                        103L,
                        new Serializable[]{task.getCode(), task.getContext().getString(R.string.kk_upload_failed)});
            }
        } catch (Exception e) {
            // the task is released in finally
            e.printStackTrace();
            if (task != null && task.getContext() != null) {
                RequestDispatcher.getInstance().sendWithResultCode(206,
                        103L,
                        new Serializable[]{task.getCode(), task.getContext().getString(R.string.kk_upload_failed)});
            }
        } finally {
            // Cleared whether the broadcast was sent or threw.
            task = null;
        }
    }

    @Override
    public void onFailure(Throwable t, JSONObject json) {
        Logger.debug("onFailure", "------------>>onFailure" + t);
        if (task != null && task.getContext() != null) {
            // The code defaults to 103 and takes the server's TagCode when that parses as an int,
            // so "5" sends 5. A null json or a missing or non-numeric TagCode is caught and keeps
            // 103.
            long tag = 103L;
            try {
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    tag = Integer.parseInt(tagCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestDispatcher.getInstance().sendWithResultCode(206,
                    tag, new Serializable[]{task.getCode(), task.getContext()
                            .getString(R.string.kk_upload_failed)});
        }

        task = null;
    }
}
