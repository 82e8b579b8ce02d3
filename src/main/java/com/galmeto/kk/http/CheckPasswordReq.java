/*
 * Builds an encrypted-upload URL from a user id and a password, sends it, and reads the reply with
 * a SimpleParser that carries the password along.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class CheckPasswordReq extends HttpTask<ResponseParser> {

    private String password;
    /** The account whose password is set: the signed-in user's, or the one a found password is for. */
    private long userId;

    public CheckPasswordReq(Context context, String password) {
        // Without an explicit id, the signed-in user's id from AppSettings is used.
        this(context, password, AppSettings.getInstance().getUserId());
    }

    public CheckPasswordReq(Context context, String password, long userId) {
        super(context);
        this.password = password;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getEncryptedUploadUrl(userId, password);
    }

    @Override
    public ResponseParser createResponse() {
        SimpleParser parser = new SimpleParser();
        // The password goes on the parser under "pwd", so code that handles the response can read
        // it back with the result.
        parser.putExtra("pwd", password);
        return parser;
    }

    @Override
    public int getTaskId() {
        return 40000012;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
