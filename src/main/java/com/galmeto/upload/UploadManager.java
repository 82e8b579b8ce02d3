/*
 * Drives one upload through a chain of asynchronous steps, each started from the previous step's
 * callback. The steps are: hash the file, ask the server for an upload token and target, send the
 * file through the local or remote uploader chosen by eCloudType, optionally obtain a resource id,
 * then commit by uploadType and report a built JSON. The UploadRequest carries all state between
 * steps and is filled field by field as replies arrive. Every path that reports through the
 * callback then calls request.release(). The singleton's one LocalUploader and one RemoteUploader
 * serve every upload.
 */
package com.galmeto.upload;

import android.text.TextUtils;

import com.galmeto.kkcommon.localupload.LocalUploader;
import com.galmeto.kkcommon.remoteupload.RemoteUploader;
import com.galmeto.kkcommon.sns.parser.PictureParser;
import com.galmeto.kkcommon.sns.parser.RawJsonParser;
import com.galmeto.kkcommon.sns.parser.ResourceParser;
import com.galmeto.kkcommon.sns.parser.UploadTokenParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ConfirmUploadSimpleReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ConfirmUploadWithTypeReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetIntStringReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetLinkReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetMediaUrlReq;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    public final static String TAG = UploadManager.class.getSimpleName();
    private volatile static UploadManager instance;

    /**
     * Each upload sets this uploader's listener just before its upload call, so events go to the
     * most recently set listener.
     */
    private LocalUploader localUploader = new LocalUploader();
    private RemoteUploader remoteUploader = new RemoteUploader();


    private UploadManager() {

    }

    /**
     * Double-checked locking on the volatile field builds at most one manager.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }


    /**
     * Entry point. The MD5 callback runs on the TaskExecutor thread. A non-empty hash is kept in
     * request.md5 for the link request and the result JSON, then the chain continues. A null or
     * empty hash fails with no throwable or JSON. With an empty filePath, readFile never calls
     * back, so the request gets neither a callback nor a release.
     */
    public void upload(UploadRequest request) {
        FileContentReader.readFile(request.filePath, md5 -> {
            if (!TextUtils.isEmpty(md5)) {
                Logger.debug(TAG, "upload success md5 = " + md5);
                request.md5 = md5;
                requestUpload(request);
                return;
            }
            if (request.callback != null) {
                request.callback.onFailure(null, null);
            }
            request.release();
        });
    }

    /**
     * get upload token
     */
    private void requestUpload(UploadRequest request) {
        // GetMediaUrlReq asks for the upload target for this uploadType and path. On success,
        // every token field the later steps read is copied in before dispatchUpload, which needs
        // eCloudType, fileUrl and upToken set. On failure, the reply's raw JSON goes to onFailure.
        TaskQueue.getInstance().add(new GetMediaUrlReq(request.uploadType, request.filePath,
                new ResultCallback<UploadTokenParser>() {
                    @Override
                    public void onResult(UploadTokenParser result) {
                        if (result.isSuccess()) {
                            request.fileUrl = result.getFileUrl();
                            request.upToken = result.getUpToken();
                            request.policy = result.getPolicy();
                            request.domain = result.getDomain();
                            request.signature = result.getSignature();
                            request.thumbUrl = result.getThumbUrl();
                            request.bucket = result.getBucket();
                            request.resUpload = result.getResUpload();
                            request.eCloudType = result.getECloudType();
                            request.accessKeyId = result.getAccessKeyId();
                            request.accessKeySecret = result.getAccessKeySecret();
                            dispatchUpload(request);
                        } else {
                            if (request.callback != null) {
                                request.callback.onFailure(null, result.getRawJson());
                            }
                            request.release();
                        }
                    }
                }));
    }


    private void dispatchUpload(UploadRequest request) {
        // eCloudType chooses the uploader: 1 is local and 3 is remote. Any other value starts no
        // upload and fails the request.
        switch (request.eCloudType) {
            case 1:
                uploadLocal(request);
                break;
            case 3:
                uploadRemote(request);
                break;
            default:
                if (request.callback != null) {
                    request.callback.onFailure(null, null);
                }
                request.release();
                break;
        }
    }


    /**
     * fileUrl, upToken and filePath must be non-empty, otherwise the request fails without
     * touching the uploader. The access key pair is passed as given and not checked here.
     */
    private void uploadRemote(UploadRequest request) {
        if (TextUtils.isEmpty(request.fileUrl)
                || TextUtils.isEmpty(request.upToken)
                || TextUtils.isEmpty(request.filePath)) {
            if (request.callback != null) {
                request.callback.onFailure(null, null);
            }
            request.release();
            return;
        }
        RemoteUploader.UploadListener listener = new RemoteUploader.UploadListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Every other upload type continues to startUpload for the link and commit steps.
                if (request.uploadType != 4097) {
                    UploadManager.this.startUpload(request);
                } else {
                    // upload type 4097 returns the uploader's response directly
                    if (request.callback != null) {
                        try {
                            // Adds the file hash under the same md5 key that fillUploadResult
                            // uses.
                            response.put("md5", request.md5);
                        } catch (JSONException e) {
                            if (request.callback != null) {
                                request.callback.onFailure(null, null);
                            }
                        }
                        request.callback.onSuccess(response);
                    }
                    request.release();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                if (request.callback != null) {
                    request.callback.onFailure(null, response);
                }
                request.release();
            }

            @Override
            public void onProgress(int position, int length) {
                Logger.info("UploadFile", "" + "position=" + position + " length=" + length);
                // Rebuilt on each tick from the token fields. url and thumbUrl are domain plus
                // path, so domain "d/" and fileUrl "x.jpg" give "d/x.jpg". fileName is the local
                // path.
                JSONObject json = new JSONObject();
                try {
                    json.put("thumbUrl", request.domain + request.thumbUrl);
                    json.put("url", request.domain + request.fileUrl);
                    json.put("fileName", request.filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (request.callback != null) {
                    request.callback.onProgress(position, length, json);
                }
            }
        };
        // setListener returns the uploader, so the upload call chains onto it.
        remoteUploader.setListener(listener)
                .upload(request.filePath, request.upToken, request.fileUrl,
                        request.accessKeyId, request.accessKeySecret);
    }

    /**
     * Same checks as uploadRemote. Every successful local upload goes on to startUpload whatever
     * its uploadType. This listener overrides only success and failure.
     */
    private void uploadLocal(UploadRequest request) {
        if (TextUtils.isEmpty(request.fileUrl)
                || TextUtils.isEmpty(request.upToken)
                || TextUtils.isEmpty(request.filePath)) {
            if (request.callback != null) {
                request.callback.onFailure(null, null);
            }
            request.release();
            return;
        }
        LocalUploader.UploadListener listener = new LocalUploader.UploadListener() {
            @Override
            public void onSuccess(JSONObject response) {
                UploadManager.this.startUpload(request);
            }

            @Override
            public void onFailure(JSONObject response) {
                if (request.callback != null) {
                    request.callback.onFailure(null, response);
                }
                request.release();
            }
        };
        localUploader.setListener(listener)
                .upload(request.filePath, request.upToken, request.fileUrl);
    }


    /**
     * Public because the remote listener calls it after the upload. It throws when the request is
     * null, when eCloudType is 0 or when fileUrl is empty, so requestUpload must have filled the
     * request first. A null callback, as in every other step, only goes unreported.
     */
    public void startUpload(UploadRequest request) {
        if (request == null || request.eCloudType == 0
                || TextUtils.isEmpty(request.fileUrl)) {
            throw new RuntimeException("upload option param error");
        }
        //return with resource id
        if (request.resUpload == 1) {
            // GetLinkReq registers the uploaded file using eCloudType, uploadType, fileUrl and
            // md5. Only a successful reply with a resId above 0 is stored in pictureId, which the
            // confirm requests send. Any other resUpload value skips this step and commits with
            // pictureId as the request already holds it.
            TaskQueue.getInstance().add(new GetLinkReq(request.eCloudType, request.uploadType,
                    request.fileUrl, request.md5, new ResultCallback<ResourceParser>() {
                @Override
                public void onResult(ResourceParser result) throws Exception {
                    if (result.isSuccess()) {
                        int id = result.getResId();
                        // A successful reply with an id of 0 or below still fails, and the reply's
                        // JSON is reported.
                        if (id > 0) {
                            request.pictureId = id;
                            dispatchCommit(request);
                        } else {
                            if (request.callback != null) {
                                request.callback.onFailure(null, result.getJsonObject());
                            }
                            request.release();
                        }
                    } else {
                        if (request.callback != null) {
                            request.callback.onFailure(null, result.getJsonObject());
                        }
                        request.release();
                    }
                }
            }));
        } else {
            dispatchCommit(request);
        }
    }


    private void dispatchCommit(UploadRequest request) {
        // uploadType picks the commit. Types 0 and 2 confirm with type and pictureId, 1 confirms
        // with pictureId only, and 3 to 10 query the server for the result JSON. Any other type,
        // 4097 included when it comes through the local route, skips the server and fills an empty
        // JSON.
        switch (request.uploadType) {
            case 0:
            case 2:
                confirmUploadWithType(request);
                break;
            case 1:
                confirmUploadSimple(request);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                queryUploadResult(request);
                break;
            default:
                fillUploadResult(request, new JSONObject());
                break;
        }
    }


    /**
     * 查询上传结果
     */
    private void queryUploadResult(UploadRequest request) {
        // On success, the server's JSON for this uploadType and fileUrl becomes the base that
        // fillUploadResult adds to. On failure, it is the onFailure payload.
        TaskQueue.getInstance().add(new GetIntStringReq(request.uploadType, request.fileUrl,
                new ResultCallback<PictureParser>() {
                    @Override
                    public void onResult(PictureParser result) throws Exception {
                        JSONObject jsonObject = result.getJson();
                        if (result.isSuccess()) {
                            fillUploadResult(request, jsonObject);
                        } else {
                            if (request.callback != null) {
                                request.callback.onFailure(null, jsonObject);
                            }
                            request.release();
                        }
                    }
                }));
    }

    /**
     * 具体接口提交上传结果
     */
    private void confirmUploadWithType(UploadRequest request) {
        // The reply JSON becomes the result base on success or the failure payload otherwise.
        TaskQueue.getInstance().add(new ConfirmUploadWithTypeReq(request.pictureId, request.uploadType, request.fileUrl,
                new ResultCallback<RawJsonParser>() {
                    @Override
                    public void onResult(RawJsonParser result) throws Exception {
                        if (result.isSuccess()) {
                            fillUploadResult(request, result.toJsonObject());
                        } else {
                            if (request.callback != null) {
                                request.callback.onFailure(null, result.toJsonObject());
                            }
                            request.release();
                        }
                    }
                }));
    }

    /**
     * 上传简单文件不分类
     */
    private void confirmUploadSimple(UploadRequest request) {
        // Same as confirmUploadWithType, except that no uploadType is sent.
        TaskQueue.getInstance().add(new ConfirmUploadSimpleReq(request.pictureId, request.fileUrl,
                new ResultCallback<RawJsonParser>() {
                    @Override
                    public void onResult(RawJsonParser result) throws Exception {
                        if (result.isSuccess()) {
                            fillUploadResult(request, result.toJsonObject());
                        } else {
                            if (request.callback != null) {
                                request.callback.onFailure(null, result.toJsonObject());
                            }
                            request.release();
                        }
                    }
                }));
    }

    /**
     * 填充最后上传结果
     */
    private void fillUploadResult(UploadRequest request, JSONObject json) {
        // The final step for every successful path except remote type 4097. Request fields
        // overwrite same-named server keys. With domain "d/", fileUrl "x.jpg" and thumbUrl
        // "x_t.jpg", the result has url "d/x.jpg", thumbUrl "d/x_t.jpg" and shortUrl "x.jpg".
        Logger.info(TAG, "updateCommon ConfirmUpload onSuccess ");
        Logger.info("UploadFile", "updateCommon ConfirmUpload onSuccess ");
        try {
            json.put("pictureId", request.pictureId);
            json.put("url", request.domain + request.fileUrl);
            json.put("thumbUrl", request.domain + request.thumbUrl);
            json.put("shortUrl", request.fileUrl);
            json.put("domain", request.domain);
            json.put("md5", request.md5);
        } catch (JSONException e) {
            if (request.callback != null) {
                request.callback.onFailure(null, null);
            }
            e.printStackTrace();
        }
        if (request.callback != null) {
            request.callback.onSuccess(json);
        }
        request.release();

    }

}
