/*
 * Reports an uploaded picture's location, resource type and picture type to the server and passes
 * the reply, parsed by RawJsonParser, to the callback. It differs from ConfirmUploadSimpleReq only
 * by the extra pictureType and its own task id.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.RawJsonParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Tells the server where an uploaded picture landed, with its picture type. The raw answer goes
 * back to the upload callback.
 */
public class ConfirmUploadWithTypeReq extends HttpTask<RawJsonParser> {
    private int resType;
    private int pictureType;
    private String fileUrl;

    public ConfirmUploadWithTypeReq(int resType, int pictureType, String fileUrl, ResultCallback<RawJsonParser> callback) {
        super(callback);
        this.resType = resType;
        this.pictureType = pictureType;
        this.fileUrl = fileUrl;
    }

    @Override
    public String getUrl() {
        // All three fields go to the picture URL builder in the order resType, pictureType,
        // fileUrl; swapping the two ints changes the request.
        return HttpRequestUrls.buildPictureUploadUrl(resType, pictureType, fileUrl);
    }

    @Override
    public RawJsonParser createResponse() {
        return new RawJsonParser();
    }

    @Override
    public int getTaskId() {
        return 10004022;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
