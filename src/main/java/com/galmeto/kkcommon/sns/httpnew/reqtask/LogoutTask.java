/*
 * Sends a logout call whose URL comes from SnsApiUrls and parses the reply with SimpleParser for
 * the callback. As a SilentHttpTask with no fields, every instance makes the same request.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Tells the server the user logs out. The callback runs whatever the server answers.
 */
public class LogoutTask extends SilentHttpTask<SimpleParser> {

    /**
     * Takes only a callback; no Context reaches the base class.
     */
    public LogoutTask(ResultCallback<SimpleParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getLogoutUrl();
    }

    @Override
    public SimpleParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 50002012;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
