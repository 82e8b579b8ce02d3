/*
 * Asynchronous request task that calls SnsApiUrls.getSafeCenterUrl and hands the response to a
 * RedPointParser, which the callback receives. createResponse delegates to createParser, so a
 * subclass that overrides createParser changes the parser that is used.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.RedPointParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetConfigReq extends ToastHttpTask {
    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public GetConfigReq(Context context, ResultCallback<RedPointParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getSafeCenterUrl();
    }

    public RedPointParser createParser() {
        return new RedPointParser();
    }

    @Override
    public int getTaskId() {
        // Fixed identifier returned for this request type.
        return 51050513;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
