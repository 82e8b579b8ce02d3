/*
 * Sends a nickname to the URL from SnsApiUrls.getDeviceUidStatusUrl and parses the reply with a
 * SimpleParser delivered through the callback. No equals or hashCode override exists, so two tasks
 * with the same nickname compare however the parent decides.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class UserNameReq extends ToastHttpTask {
    private String nickname;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public UserNameReq(Context context, ResultCallback<SimpleParser> q, String nickname) {
        super(context, q);
        this.nickname = nickname;
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public String getUrl() {
        // The nickname is handed to the URL builder unchanged; any encoding or null handling
        // happens there, if anywhere.
        return SnsApiUrls.getDeviceUidStatusUrl(nickname);
    }

    @Override
    public int getTaskId() {
        return 50001028;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
