/*
 * Builds a phone verification request. HttpRequestUrls combines the country code, phone number and
 * identify type stored by the constructor into the URL. A GenericParser bound to
 * IdentifyPhoneByType reads the reply. The ToastHttpTask base gets the context and callback, and
 * reads the URL, parser, fixed task id and async flag through the overrides.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.IdentifyPhoneByType;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class IdentifyPhoneRequest extends ToastHttpTask {

    private String countryCode;
    private String phoneNumber;

    private int identifyType;

    public IdentifyPhoneRequest(Context context, ResultCallback<GenericParser<IdentifyPhoneByType>> callback, String countryCode, String phoneNumber, int identifyType) {
        super(context, callback);
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.identifyType = identifyType;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildPhoneVerifyUrl(countryCode, phoneNumber, identifyType);
    }

    /**
     * Always delivered asynchronously, whatever the request fields hold.
     */
    @Override
    public boolean isAsync() {
        return true;
    }

    public GenericParser<IdentifyPhoneByType> createParser() {
        // The empty braces create an anonymous subclass, which records IdentifyPhoneByType as the
        // superclass type argument where reflection can read it; a plain new expression would not
        // keep it.
        return new GenericParser<IdentifyPhoneByType>() {};
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public int getTaskId() {
        return 40000024;
    }

}
