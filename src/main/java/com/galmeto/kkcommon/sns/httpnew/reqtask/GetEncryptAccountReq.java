/*
 * Sends the user id, token and a type value to the server and parses the reply into an
 * EncryptAccount for the callback. The two constructors differ only in whether a Context reaches
 * ToastHttpTask; both set the same three fields, which getUrl reads each time it is called.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.EncryptAccount;

/**
 * Exchanges the user id and token for an encrypted account that web pages sign in with. type picks
 * the page kind (1 room page, 2 other pages).
 */
public class GetEncryptAccountReq extends ToastHttpTask<GenericParser<EncryptAccount>> {
    private long userId;
    private String token;
    private int type;

    public GetEncryptAccountReq(long userId, String token, int type, ResultCallback<GenericParser<EncryptAccount>> callback) {
        super(callback);
        this.userId = userId;
        this.token = token;
        this.type = type;
    }

    public GetEncryptAccountReq(Context context, long userId, String token, int type, ResultCallback<GenericParser<EncryptAccount>> callback) {
        super(context, callback);
        this.userId = userId;
        this.token = token;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // token is placed into the URL builder as given, and type is forwarded untouched, so
        // values the server does not know are not caught here.
        return HttpRequestUrls.buildThirdPartyUrl(userId, token, type);
    }

    @Override
    public GenericParser<EncryptAccount> createResponse() {
        return new GenericParser<EncryptAccount>() {
        };
    }

    @Override
    public int getTaskId() {
        return 51090302;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
