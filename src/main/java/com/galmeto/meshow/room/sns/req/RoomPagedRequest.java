/*
 * Requests a comment list from SnsApiUrls.getCommentListUrl for a user id, an index range and a
 * type, and parses the reply with a MessageListParser. Unlike the ToastHttpTask requests, it
 * extends plain HttpTask, builds its parser directly in createResponse and has no callback
 * constructor. It does not override equals or hashCode.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.MessageListParser;

public class RoomPagedRequest extends HttpTask {
    long userId;
    int startIndex;
    int endIndex;
    int type;
    boolean forceRefresh;

    public RoomPagedRequest(Context context,
                            long userId, int startIndex, int endIndex, boolean forceRefresh, int type) {
        super(context);
        this.userId = userId;
        this.startIndex = endIndex;
        this.endIndex = startIndex;
        this.forceRefresh = forceRefresh;
        this.type = type;
    }

    @Override
    public ResponseParser createResponse() {
        // A fresh parser is built per response; there is no createParser hook for subclasses to
        // override.
        return new MessageListParser();
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getCommentListUrl(userId, startIndex, endIndex, type);
    }

    @Override
    public int getTaskId() {
        return 50006101;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
