/*
 * Fetches a user's detail by userId and type and parses it with a GiftRankParser built with the
 * same type. equals and hashCode extend the base comparison with userId.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.GiftRankParser;

public class StatusRequest extends ToastHttpTask {
    private final long userId;
    /**
     * type is used twice: once in the URL and once as the GiftRankParser constructor argument.
     */
    private final int type;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public StatusRequest(Context context, long userId, int type,
            ResultCallback<GiftRankParser> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getUserDetailUrl(userId, type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        StatusRequest that = (StatusRequest) o;

        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The 64-bit id is folded by XOR-ing its halves, so ids that are equal under equals give
        // the same hash.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    public GiftRankParser createParser() {
        // A new parser is made per call and is handed the same type that getUrl sends.
        return new GiftRankParser(type);
    }

    @Override
    public int getTaskId() {
        return 10005025;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
