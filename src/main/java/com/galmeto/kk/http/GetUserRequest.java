/*
 * Sends a request for a long userId, with the URL from SnsApiUrls.getRoomFollowUrl, and reads the
 * reply with a SimpleParser.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetUserRequest extends ToastHttpTask {

    long userId;

    public GetUserRequest(Context context, long userId) {
        // Only the context reaches the base task; this class supplies no callback.
        super(context);
        this.userId = userId;
    }


    @Override
    public int getTaskId() {
        return 10003020;
    }


    public SimpleParser createUserResponse() {
        // A new parser with no subclass on every call from createResponse.
        return new SimpleParser();
    }


    @Override
    public String getUrl() {
        return SnsApiUrls.getRoomFollowUrl(userId);
    }

    @Override
    public ResponseParser createResponse() {
        return createUserResponse();
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
