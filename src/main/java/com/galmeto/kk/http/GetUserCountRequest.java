/*
 * Sends a request built from a userId via SnsApiUrls.getBindThirdPartyUrl and reads the reply with
 * a plain SimpleParser. It extends HttpTask rather than ToastHttpTask.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetUserCountRequest extends HttpTask {

    /**
     * Read only by getUrl; an int, while GetUserRequest keeps its user id as a long.
     */
    private int userId;

    @Override
    public ResponseParser createResponse() {
        return createUserCountResponse();
    }


    public GetUserCountRequest(Context context, ResultCallback<SimpleParser> callback, int userId) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getBindThirdPartyUrl(userId);
    }


    public SimpleParser createUserCountResponse() {
        // New instance per call, with no anonymous subclass.
        return new SimpleParser();
    }


    @Override
    public int getTaskId() {
        return 10001010;
    }


    @Override
    public boolean isAsync() {
        return true;
    }

}
