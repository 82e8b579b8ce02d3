/*
 * An HTTP task that requests the "sensitive" keyword list through the key-search URL. It parses
 * the reply with a GenericParser typed to OperateSensitiveResult, whose getWords returns the first
 * entry's words.
 */
package com.galmeto.bangim.app.common.model;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

import java.util.List;

public class GetOperateSensitiveReq extends ToastHttpTask<GenericParser<GetOperateSensitiveReq.OperateSensitiveResult>> {

    private String type = "sensitive";

    @Override
    public GenericParser<OperateSensitiveResult> createResponse() {
        return createResult();
    }

    public GetOperateSensitiveReq(ResultCallback<GenericParser<OperateSensitiveResult>> resultCallback) {
        super(resultCallback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildKeySearchUrl(type);
    }

    @Override
    public int getTaskId() {
        return 50001101;
    }

    public GenericParser<OperateSensitiveResult> createResult() {
        // The empty braces create an anonymous subclass, so OperateSensitiveResult is kept in its
        // generic superclass signature at runtime.
        return new GenericParser<OperateSensitiveResult>() {
        };
    }

    @Keep
    public static class OperateSensitiveResult {
        List<WordsStr> value;
        public String getWords() {
            // Returns an empty string when value is null or empty.
            return value != null && value.size() > 0 ? value.get(0).words : "";
        }

    }

    @Keep
    public static class WordsStr {

        public String words;

    }
}
