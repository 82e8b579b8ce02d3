package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class CheckPasswordReq extends HttpTask<ResponseParser> {

    private String password;

    public CheckPasswordReq(Context context, String password) {
        super(context);
        this.password = password;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getEncryptedUploadUrl(password);
    }

    @Override
    public ResponseParser createResponse() {
        SimpleParser parser = new SimpleParser();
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
