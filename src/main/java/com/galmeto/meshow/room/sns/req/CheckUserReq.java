/*
 * Builds an asynchronous toast-style HTTP task that fetches the URL from
 * SnsApiUrls.getVirtualItemUrl for one user id and parses the reply with a plain SimpleParser.
 * createResponse hands parser creation to createParser. equals and hashCode add this class's
 * fields on top of the parent's versions, so two tasks count as equal only when the parent also
 * agrees.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class CheckUserReq extends ToastHttpTask {

    private long userId;
    private int type;

    public CheckUserReq(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        CheckUserReq that = (CheckUserReq) o1;
        return type == that.type && userId == that.userId;
    }

    @Override
    public int hashCode() {
        // Parent hash comes first so the parent's identity stays part of the result; each field is
        // then mixed in with the usual 31 multiplier.
        int result = super.hashCode();
        result = 31 * result + type;
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, e.g. userId
        // 4294967301 (2^32 + 5) gives 1 ^ 5 = 4.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getVirtualItemUrl(userId);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 10005064;
    }
}
