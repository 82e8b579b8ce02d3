/*
 * Requests the channel URL and parses the reply with SimpleParser. The URL builder takes no
 * arguments, so every instance requests the same address. The task extends HttpTask and keeps the
 * base default for async handling.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;

public class GetLongReq extends HttpTask {

    long userId;

    public GetLongReq(long userId, ResultCallback<SimpleParser> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildChannelUrl();
    }

    public SimpleParser createParser() {
        return new SimpleParser() ;
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public int getTaskId() {
        return 10007006;
    }
}
