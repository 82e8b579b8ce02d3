/*
 * Fetches the balance endpoint asynchronously and parses the reply with GoldCoinParser.
 * createResponse returns the same parser that createParser builds, so callers that need the
 * concrete type can call createParser directly.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GoldCoinParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetConfigReq extends ToastHttpTask {

    public GetConfigReq(Context context, ResultCallback callback) {
        super(context,callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildBalanceUrl();
    }

    /**
     * Returns a new parser on each call; the task keeps no parser state.
     */
    public GoldCoinParser createParser() {
        return new GoldCoinParser();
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
        return 51030106;
    }
}
