/*
 * Sends a request with no parameters and reads the reply with a GameMoneyParser from the
 * kk.http.parser package, a concrete class rather than an anonymous subclass like most tasks here.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.http.parser.GameMoneyParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetStatusRequest extends ToastHttpTask {

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    /**
     * Raw ResultCallback, so its parser type is not checked against GameMoneyParser.
     */
    public GetStatusRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildSignInfoUrl();
    }

    /**
     * Each call creates a new GameMoneyParser. The URL from HttpRequestUrls.buildSignInfoUrl
     * takes no arguments.
     */
    public GameMoneyParser createParser() {
        return new GameMoneyParser();
    }

    @Override
    public int getTaskId() {
        // Fixed id; the other request classes here each return a different value.
        return 51030104;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
