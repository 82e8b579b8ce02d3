/*
 * Sends a user id to the URL from SnsApiUrls.getShopRechargeUrl and parses the reply with a
 * SimpleParser that is delivered to the callback. It widens the set of result codes the parent
 * treats as success through getSuccessCodes. It does not override equals or hashCode.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class UserDetailReq extends ToastHttpTask {
    private long userId;

    public UserDetailReq(Context context, long userId,
                        ResultCallback<SimpleParser> q) {
        super(context, q);
        this.userId = userId;
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getShopRechargeUrl(userId);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    // Result codes accepted as success for this request
    @Override
    public long[] getSuccessCodes() {
        // The array is long rather than int because the last two codes exceed Integer.MAX_VALUE
        // (2147483647); a new array is returned on each call.
        return new long[]{0L, 10000000L, 10000001L, 5206051604L, 5206051605L};
    }

    @Override
    public int getTaskId() {
        return 52060516;
    }
}
