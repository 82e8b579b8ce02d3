/*
 * Requests a page of users for a userId, with the URL from SnsApiUrls.getPageUserListUrl, and
 * parses the reply with a new RoomListParser each time createResponse runs.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetMoneyRequest extends ToastHttpTask {

    /**
     * Set once in the constructor and read only by getUrl.
     */
    private int userId;

    @Override
    public ResponseParser createResponse() {
        return createMoneyResponse();
    }

    public GetMoneyRequest(Context context, int userId,ResultCallback<RoomListParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getPageUserListUrl(userId);
    }

    public RoomListParser createMoneyResponse() {
        return new RoomListParser();
    }


    @Override
    public int getTaskId() {
        // Fixed id; GetItemRequest, which uses the same parser type, returns 10003003 instead.
        return 10003004;
    }


    @Override
    public boolean isAsync() {
        return true;
    }

}
