/*
 * Requests a single Boolean value, read under the key "isOpen", from
 * HttpRequestUrls.buildUserRecordUrl with no parameters.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetOpenStateRequest extends ToastHttpTask {

    /**
     * Raw ResultCallback, so nothing ties it to the SingleObjectParser<Boolean> built below.
     */
    public GetOpenStateRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserRecordUrl();
    }

    @Override
    public int getTaskId() {
        return 51010112;
    }

    @Override
    public ResponseParser createResponse() {
        return createOpenStateParser();
    }

    /**
     * Returns a new anonymous parser whose only change is the data key.
     */
    public SingleObjectParser<Boolean> createOpenStateParser() {
        return new SingleObjectParser<Boolean>() {
            @Override
            public String getDataKey(){
                return "isOpen";
            }
        };
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
