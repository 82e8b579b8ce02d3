package com.galmeto.pay.req;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.payment.parser.PackageListParser;

/**
 * Loads the payment config: the charge packages and the gifts that come with them.
 */
public class GetConfigReq extends HttpTask<PackageListParser> {

    /**
     * callback goes unchanged to the HttpTask constructor.
     */
    public GetConfigReq(ResultCallback<PackageListParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildJsonConfigUrl();
    }

    @Override
    public PackageListParser createResponse() {
        // A new parser on each call, so every response is parsed into its own object.
        return new PackageListParser();
    }

    @Override
    public int getTaskId() {
        // Fixed id for this request type.
        return 50001017;
    }

    @Override
    public boolean isAsync() {
        // Marks the task as asynchronous to HttpTask.
        return true;
    }
}
