/*
 * Requests an upload-init URL for a media file and parses the reply with UploadTokenParser. The
 * constructor decides once whether the file is an MP4, and getUrl passes that flag along with the
 * type and url.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.UploadTokenParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetMediaUrlReq extends ToastHttpTask {

    private int type = -1;
    private String url;
    private boolean isMp4;

    public GetMediaUrlReq(int type, String url, ResultCallback<UploadTokenParser> callback) {
        super(callback);
        this.type = type;
        this.url = url;
        // The check is case-sensitive: clip.mp4 sets isMp4 and clip.MP4 does not. A null url
        // throws here.
        if (url.endsWith(".mp4") ) {
            isMp4 = true;
        } else {
            isMp4 = false;
        }
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildFileUploadInitUrl(type, url, isMp4);
    }

    public UploadTokenParser createParser() {
        return new UploadTokenParser();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public int getTaskId() {
        return 52080101;
    }

}
