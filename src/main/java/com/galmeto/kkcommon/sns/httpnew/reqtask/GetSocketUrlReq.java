/*
 * Requests the JSON config URL asynchronously and parses the reply with StickerListParser. It
 * takes only a callback, so no Context reaches the base task.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.socket.parser.StickerListParser;
import com.galmeto.kkcommon.util.Logger;

public class GetSocketUrlReq extends ToastHttpTask {

    public GetSocketUrlReq(ResultCallback<StickerListParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        // The URL is built twice, once for the debug log through the inherited logTag and once for
        // the return value. Both calls must give the same text for the log to match the request.
        Logger.debug(logTag,"url:"+HttpRequestUrls.buildJsonConfigUrl());
        return HttpRequestUrls.buildJsonConfigUrl();
    }

    public StickerListParser createParser() {
        return new StickerListParser();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 50001017;
    }
}
