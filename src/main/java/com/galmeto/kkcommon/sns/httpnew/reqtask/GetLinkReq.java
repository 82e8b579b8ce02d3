/*
 * Requests a file upload URL built from two ids, a name and an extra string, and parses the reply
 * with ResourceParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.parser.ResourceParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetLinkReq extends ToastHttpTask {

    private int firstId = -1;
    private String name;
    private int secondId = -1;
    private String extra;

    /**
     * The constructor takes secondId before firstId, while getUrl passes firstId first; for
     * example new GetLinkReq(2, 1, name, extra, cb) calls buildFileUploadUrl(1, name, 2, extra).
     * Both ids start at -1 but are always overwritten here.
     */
    public GetLinkReq(int secondId, int firstId, String name, String extra,ResultCallback<ResourceParser> callback) {
        super(callback);
        this.firstId = firstId;
        this.name = name;
        this.secondId = secondId;
        this.extra = extra;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildFileUploadUrl(firstId, name, secondId, extra);
    }

    public ResourceParser createParser() {
        return new ResourceParser();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public int getTaskId() {
        return 52080102;
    }
}
