/*
 * Asks getUcInfoUrl for a user's info, where the id may be null, and parses the reply with a
 * SimpleParser. equals and hashCode extend the base comparison with userId.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class NullableIdRequest extends ToastHttpTask {
    /**
     * The id is boxed so that null can be passed. getUrl hands it on unchanged, so how null ends
     * up in the URL is decided by getUcInfoUrl.
     */
    private final Long userId;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public NullableIdRequest(Context context, Long userId,
            ResultCallback<SimpleParser> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        NullableIdRequest that = (NullableIdRequest) o;

        // A null id equals only another null id, and a non-null id is compared with Long.equals.
        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null id adds 0, which keeps hashCode consistent with the null-safe equals.
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getUcInfoUrl(userId);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 10005033;
    }
}
