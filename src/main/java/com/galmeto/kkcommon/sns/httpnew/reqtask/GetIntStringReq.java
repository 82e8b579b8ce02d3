/*
 * Builds a signed picture URL from a type and a key and parses the reply with PictureParser. It
 * does not override isAsync, so the base task's default applies.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.parser.PictureParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetIntStringReq extends ToastHttpTask {

    /**
     * The -1 default is always replaced by the constructor, which is the only place this field is
     * set.
     */
    private int type = -1;
    private String key;

    public GetIntStringReq(int type, String key, ResultCallback<PictureParser> callback) {
        super(callback);
        this.type = type;
        this.key = key;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildSignedPictureUrl(type, key);
    }

    public PictureParser createParser() {
        return new PictureParser();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }


    @Override
    public int getTaskId() {
        return 40000027;
    }
}
