/*
 * Requests the unread count from a URL that takes no arguments and parses it with
 * LastReadTimeParser, whose result goes to the callback.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;

public class RoomStateRequest extends ToastHttpTask {
    
    public RoomStateRequest(Context context, ResultCallback<LastReadTimeParser> resultCallback) {
        super(context, resultCallback);

    }
    
    @Override
    public String getUrl() {
        return SnsApiUrls.getUnreadCountUrl();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public ResponseParser createResponse() {
        // A new parser is built per response instead of being shared between requests.
        return new LastReadTimeParser();
    }

    @Override
    public int getTaskId() {
        return 50006105;
    }
}
