/*
 * Sends an asynchronous create-certificate request and reports the outcome to the ResultCallback
 * given at construction, using a plain SimpleParser.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class CreateCertificateRequest extends ToastHttpTask {

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public CreateCertificateRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public String getUrl() {
        // The create-certificate URL takes no arguments, so every instance sends the same request.
        return SnsApiUrls.getCreateSignCertificateUrl();
    }

    /**
     * Builds a new SimpleParser with no overrides. createResponse delegates here, so each response
     * gets its own parser and nothing is added beyond what SimpleParser itself reads.
     */
    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 51011503;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
