/*
 * Sends a key and value pair to the encrypted-login URL and reads the reply with a SimpleParser.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class PasswordKeyReq extends ToastHttpTask {
    private String key, value;

    public PasswordKeyReq(Context context, String key, String value) {
        // Only a Context goes to the base constructor; this request gets no callback.
        super(context);
        this.key = key;
        this.value = value;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getEncryptedLoginUrl(key, value);
    }

    public SimpleParser newParser() {
        return new SimpleParser();
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 40000008;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
