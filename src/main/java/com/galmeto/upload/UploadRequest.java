package com.galmeto.upload;

import android.content.Context;

/**
 * One upload as UploadManager drives it: the caller sets the type, file and callback, and each
 * step stores what it learns here (md5, token reply fields, resource id) for the next step.
 */
public class UploadRequest {

    public Context context;
    public int uploadType;
    public String filePath;
    public UploadCallback callback;

    public String md5;

    // upload token reply
    public String fileUrl;
    public String upToken;
    public String policy;
    public String domain;
    public String signature;
    public String thumbUrl;
    public String bucket;
    public int resUpload;
    public int eCloudType;
    public String accessKeyId;
    public String accessKeySecret;

    // resource id from the link request
    public int pictureId;

    public UploadRequest(Context context, int uploadType, String filePath, UploadCallback callback) {
        this.context = context;
        this.uploadType = uploadType;
        this.filePath = filePath;
        this.callback = callback;
    }

    /**
     * Stops reporting to the caller. The steps already started still finish, but report to a
     * callback that ignores them.
     */
    public void cancel() {
        context = null;
        callback = IGNORED;
    }

    private static final UploadCallback IGNORED = new UploadCallback() {
        @Override
        public void onProgress(int currentBytes, int totalBytes, org.json.JSONObject json) {
        }

        @Override
        public void onSuccess(org.json.JSONObject json) {
        }

        @Override
        public void onFailure(Throwable t, org.json.JSONObject json) {
        }
    };

    /**
     * Called once the upload has ended; drops the context and callback so nothing more is reported.
     */
    public void release() {
        context = null;
        callback = null;
    }
}
