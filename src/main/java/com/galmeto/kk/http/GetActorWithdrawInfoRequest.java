/*
 * Fetches withdraw information with no parameters, from SnsApiUrls.getActorWithdrawInfoUrl, and
 * parses the reply into an ActorWithdrawInfo.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.ActorWithdrawInfo;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetActorWithdrawInfoRequest extends ToastHttpTask {

    /**
     * The callback is a raw ResultCallback, so the compiler does not tie it to the
     * GenericParser<ActorWithdrawInfo> this task creates.
     */
    public GetActorWithdrawInfoRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getActorWithdrawInfoUrl();
    }

    @Override
    public int getTaskId() {
        return 51010606;
    }

    @Override
    public ResponseParser createResponse() {
        return createActorWithdrawInfoParser();
    }

    public GenericParser<ActorWithdrawInfo> createActorWithdrawInfoParser() {
        // The empty anonymous body makes a subclass whose generic superclass keeps
        // ActorWithdrawInfo, which a plain new GenericParser<ActorWithdrawInfo>() would erase.
        return new GenericParser<ActorWithdrawInfo>() {
        };
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
