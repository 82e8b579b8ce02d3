/*
 * Reports an uploaded file's location and resource type to the server and passes the reply, parsed
 * by RawJsonParser, to the callback. The overrides give HttpTask the URL, a fresh parser per call,
 * a fixed task id and the async flag.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.RawJsonParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Tells the server where an uploaded resource landed. The raw answer goes back to the upload
 * callback.
 */
public class ConfirmUploadSimpleReq extends HttpTask<RawJsonParser> {
    private int resType;
    private String fileUrl;

    public ConfirmUploadSimpleReq(int resType, String fileUrl, ResultCallback<RawJsonParser> callback) {
        super(callback);
        this.resType = resType;
        this.fileUrl = fileUrl;
    }

    @Override
    public String getUrl() {
        // resType and fileUrl go to the URL builder unchecked, so a null fileUrl reaches it as is.
        return HttpRequestUrls.buildResourceUploadUrl(resType, fileUrl);
    }

    @Override
    public RawJsonParser createResponse() {
        return new RawJsonParser();
    }

    @Override
    public int getTaskId() {
        return 10004021;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
