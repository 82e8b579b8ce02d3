/*
 * Sends a phone number to the bank-verify URL and reports the plain result to the callback.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class PhoneReq extends ToastHttpTask {


    private String phone;

    public PhoneReq(Context context, String phone, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.phone = phone;
    }

    @Override
    public String getUrl() {
        // The number goes to the URL builder as given; this class does no format check.
        return SnsApiUrls.getBankVerifyUrl(phone);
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
        return 51010604;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
