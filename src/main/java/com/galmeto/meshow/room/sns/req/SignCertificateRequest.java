package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.struct.SignCertificateBean;

/**
 * Fetches the sign certificate from a URL that takes no arguments and delivers a
 * SignCertificateBean to the callback through a GenericParser.
 */
public class SignCertificateRequest extends ToastHttpTask {

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public SignCertificateRequest(Context context,
            ResultCallback<GenericParser<SignCertificateBean>> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getSignCertificateUrl();
    }

    public GenericParser<SignCertificateBean> createParser() {
        // The trailing {} makes an anonymous subclass, so SignCertificateBean is kept at runtime
        // as the superclass type argument instead of being erased.
        return new GenericParser<SignCertificateBean>() {};
    }

    @Override
    public int getTaskId() {
        return 51011502;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
