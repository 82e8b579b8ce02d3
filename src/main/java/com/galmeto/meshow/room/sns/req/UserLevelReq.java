/*
 * Sends a user id to the URL from SnsApiUrls.getShopOrderUrl and parses the reply with a
 * SimpleParser that is passed to the callback. It runs asynchronously and leaves equality to the
 * parent.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class UserLevelReq extends ToastHttpTask {
    /**
     * Protected rather than private, so subclasses can read or change the id before getUrl builds
     * the URL.
     */
    protected long userId;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public UserLevelReq(Context mContext, long userId, ResultCallback<SimpleParser> q) {
        super(mContext, q);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // The URL is built each time getUrl runs, from whatever userId holds at that moment.
        return SnsApiUrls.getShopOrderUrl(userId);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 52060523;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
