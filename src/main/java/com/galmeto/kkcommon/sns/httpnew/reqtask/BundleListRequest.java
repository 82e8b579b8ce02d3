/*
 * Builds on ToastHttpTask instead of plain HttpTask. It asks for one config entry by key, reads
 * the answer with a new ApngResourceParser each time, and reports under task id 50001101.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ApngResourceParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Loads the animation bundle list stored under the config key "kkBundle" and parses it with
 * ApngResourceParser.
 */
public class BundleListRequest extends ToastHttpTask<ApngResourceParser> {
    /**
     * The key is final and the same for every instance, so each request asks for the same entry.
     */
    private final String bundlePath = "kkBundle";

    public BundleListRequest(Context context, ResultCallback<ApngResourceParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // buildKeySearchUrl builds the address; this class only passes in the key.
        return HttpRequestUrls.buildKeySearchUrl(bundlePath);
    }

    @Override
    public ApngResourceParser createResponse() {
        return new ApngResourceParser();
    }

    @Override
    public int getTaskId() {
        return 50001101;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
