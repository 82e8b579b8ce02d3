package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;

/**
 * 发送认证信息请求
 */
public class CredentialReq extends ToastHttpTask {

    /**
     * The three values go into the URL builder in this order.
     */
    String firstParam, secondParam, thirdParam;

    /**
     * Sends three string values to the ID-card upload URL built by HttpRequestUrls and reports the
     * parsed result to the callback.
     */
    public CredentialReq(Context context, String firstParam, String secondParam, String thirdParam, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.firstParam = firstParam;
        this.secondParam = secondParam;
        this.thirdParam = thirdParam;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildIdCardUploadUrl(firstParam, secondParam, thirdParam);
    }

    public SimpleParser newParser() {
        return new SimpleParser();
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 51010602;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    // 这些返回码都交给回调处理
    @Override
    public long[] getSuccessCodes() {
        // Six codes in all, 0 among them, are declared successful; codes outside this list are
        // left to the base task.
        return new long[]{0, 10000001, 10000000, 30001038, 53010601, 53010605};
    }

}
