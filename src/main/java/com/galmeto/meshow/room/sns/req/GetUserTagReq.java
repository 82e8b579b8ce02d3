/*
 * Asynchronous request that sends the given key and the current user id from AppSettings to
 * SnsApiUrls.getGameTicketUrl and parses the reply with BoxResultParser. getSuccessCodes widens
 * what counts as success beyond 0.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.BoxResultParser;

public class GetUserTagReq extends ToastHttpTask {
    String key;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public GetUserTagReq(Context context, String key, ResultCallback<BoxResultParser> callback) {
        super(context, callback);
        this.key = key;
    }

    @Override
    public String getUrl() {
        // The user id is read each time getUrl runs, not when the task is constructed.
        return SnsApiUrls.getGameTicketUrl(key, AppSettings.getInstance().getUserId());
    }

    public BoxResultParser createParser() {
        return new BoxResultParser();
    }

    @Override
    public int getTaskId() {
        return 86000053;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    // 40000007 is also treated as a successful result
    @Override
    public long[] getSuccessCodes() {
        return new long[]{0L, 40000007L};
    }
}
