/*
 * Abstract base for tasks that have no URL. getUrl returns null, replies go to a new
 * ParseResultHolder, and the task runs asynchronously.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;

public abstract class NoUrlRequest extends HttpTask {
    @Override
    public String getUrl() {
        return null;
    }

    public ParseResultHolder createParser() {
        return new ParseResultHolder();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
