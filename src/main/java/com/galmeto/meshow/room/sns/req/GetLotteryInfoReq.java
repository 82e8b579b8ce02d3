/*
 * Asynchronous request that uses HttpRequestUrls.buildLotteryInfoUrl and parses the response with
 * a GenericParser typed to LotteryInfo.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.struct.LotteryInfo;

public class GetLotteryInfoReq extends ToastHttpTask {
    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public GetLotteryInfoReq(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildLotteryInfoUrl();
    }

    public GenericParser<LotteryInfo> createParser() {
        // The empty anonymous subclass records LotteryInfo as a type argument of its superclass,
        // visible to reflection at runtime, unlike the type argument of a plain new GenericParser.
        return new GenericParser<LotteryInfo>(){

        };
    }

    @Override
    public int getTaskId() {
        return 51090303;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
