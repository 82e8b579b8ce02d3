/*
 * Builds an HTTP task that operates on one item. The URL comes from the item id given to the
 * constructor, and a SimpleParser reads the reply. The task reports a fixed task id and
 * asynchronous delivery to its ToastHttpTask base.
 */
package com.galmeto.kk.http;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class ByIdRequest extends ToastHttpTask {
    private int itemId;

    public ByIdRequest(int itemId, ResultCallback<SimpleParser> callback) {
        super(callback);
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildOperateUrl(itemId);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public int getTaskId() {
        return 51010113;
    }

    /**
     * Always delivered asynchronously, whatever item id was given.
     */
    @Override
    public boolean isAsync() {
        return true;
    }
}
