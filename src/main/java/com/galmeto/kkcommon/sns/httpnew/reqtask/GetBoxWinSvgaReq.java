/*
 * Requests the configuration stored under the key kkBoxWin and parses it into BoxWinConfig, a list
 * of Items that each hold a resource string. getUrl builds the key search URL, and createResponse
 * hands the framework the parser from createParser. The task is marked cacheable and asynchronous.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

import java.util.List;

public class GetBoxWinSvgaReq  extends ToastHttpTask {

    /**
     * Key passed to buildKeySearchUrl; changing it changes which stored configuration is fetched.
     */
    private String boxWinPath = "kkBoxWin";
    private final String tag = BundleListRequest.class.getSimpleName();
    public GetBoxWinSvgaReq(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildKeySearchUrl(boxWinPath);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 50001101;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    public GenericParser<BoxWinConfig> createParser() {
        // The empty braces make an anonymous subclass, so BoxWinConfig is recorded in its generic
        // superclass and survives erasure.
        return new GenericParser<BoxWinConfig>() {
        };
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Keep
    public static class Item {
        public String resource;
    }

    @Keep
    public static class BoxWinConfig {
        public List<Item> value;
    }
}
