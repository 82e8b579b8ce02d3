/*
 * Sends a single String key through SnsApiUrls.getBindBankCardUrl and reads the reply with a
 * SimpleParser.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class VerifyCodeRequest extends ToastHttpTask {

    /**
     * Set once in the constructor and read only by getUrl.
     */
    private String key;

    @Override
    public ResponseParser createResponse() {
        return createVerifyResponse();
    }


    public VerifyCodeRequest(Context context, String key,ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.key = key;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getBindBankCardUrl(key);
    }


    public SimpleParser createVerifyResponse() {
        // New parser on each call; nothing in this class reacts to the result code.
        return new SimpleParser();
    }


    @Override
    public int getTaskId() {
        // Fixed id, shared by no other request class here.
        return 51010605;
    }


    @Override
    public boolean isAsync() {
        return true;
    }

}
