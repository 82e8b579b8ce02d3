/*
 * Requests the config stored under a string key and parses it with ConfigInfoParser, typed as a
 * plain ResponseParser for the callback. Constructors with and without Context both set the key,
 * which equals and hashCode add to the base class's, so tasks for the same key count as equal.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ConfigInfoParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Loads the config stored under key (for example "pkvoice" or "chatQuickReview") and parses it
 * with ConfigInfoParser. Requests for different keys are different tasks, so they can be queued
 * at the same time.
 */
public class HttpRequestTask extends ToastHttpTask<ResponseParser> {

    private String key;

    public HttpRequestTask(String key, ResultCallback<ResponseParser> callback) {
        super(callback);
        this.key = key;
    }

    public HttpRequestTask(Context context, String key, ResultCallback<ResponseParser> callback) {
        super(context, callback);
        this.key = key;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildSearchKeyUrl(key);
    }

    @Override
    public ResponseParser createResponse() {
        return new ConfigInfoParser();
    }

    @Override
    public int getTaskId() {
        return 50001101;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        HttpRequestTask other = (HttpRequestTask) o;
        // Null-safe comparison: two null keys are equal, and a null key never equals a set one.
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        // A null key contributes 0, matching the null case in equals.
        return 31 * super.hashCode() + (key == null ? 0 : key.hashCode());
    }
}
