/*
 * Fetches one service company. The company id from the constructor becomes the URL through
 * HttpRequestUrls. A GenericParser for SignServiceCompany parses the reply and reaches the
 * ToastHttpTask base through createResponse, along with a fixed task id.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.SignServiceCompany;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class SignServiceCompanyRequest extends ToastHttpTask {
    private int companyId;

    public SignServiceCompanyRequest(Context context, int companyId, ResultCallback<GenericParser<SignServiceCompany>> callback) {
        super(context, callback);
        this.companyId = companyId;
    }

    @Override
    public int getTaskId() {
        return 51010609;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildServiceCompanyUrl(companyId);
    }

    public GenericParser<SignServiceCompany> createParser() {
        // The anonymous subclass keeps SignServiceCompany recorded as the type argument at
        // runtime, as in the phone verification request.
        return new GenericParser<SignServiceCompany>() {};
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }
}
