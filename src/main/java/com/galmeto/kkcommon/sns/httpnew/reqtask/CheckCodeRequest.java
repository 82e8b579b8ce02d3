/*
 * Sends a phone number and code pair to the server and hands the reply, parsed by SimpleParser, to
 * the callback. The overrides give HttpTask the URL, a fresh parser, a fixed task id and the async
 * flag.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;

/**
 * Checks the SMS code sent to phone before the password is reset (sms type 40000010).
 */
public class CheckCodeRequest extends HttpTask<SimpleParser> {
    private String phone;
    private String code;

    public CheckCodeRequest(String phone, String code, ResultCallback<SimpleParser> callback) {
        super(callback);
        this.phone = phone;
        this.code = code;
    }

    @Override
    public String getUrl() {
        // Both phone and code reach the URL builder as they were passed; nothing here checks them
        // for null or format.
        return HttpRequestUrls.buildRegisterUrl(phone, code);
    }

    @Override
    public SimpleParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 40000010;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
