/*
 * Requests an SMS code for a keyword through getSmsCodeUrl and parses the answer with a
 * SimpleParser. The two constructors differ only in whether a userId is supplied. equals and
 * hashCode extend the base class comparison with type and keyword, in the same order, so equal
 * requests hash alike.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class KeywordRequest extends ToastHttpTask {
    /**
     * Both constructors overwrite the "" default with their argument. equals and hashCode call
     * methods on keyword, so a null keyword throws NullPointerException there.
     */
    private String keyword = "";
    private int type;
    private long userId;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public KeywordRequest(Context context, ResultCallback<SimpleParser> parserResultCallback,
            String keyword, long userId, int type) {
        super(context, parserResultCallback);
        this.type = type;
        this.keyword = keyword;
        this.userId = userId;
    }

    /**
     * userId is not set here, so it stays 0 and getUrl sends 0.
     */
    public KeywordRequest(Context context, ResultCallback<SimpleParser> parserResultCallback,
            String keyword, int type) {
        super(context, parserResultCallback);
        this.keyword = keyword;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // The fourth argument is fixed at 0 for every instance.
        return SnsApiUrls.getSmsCodeUrl(keyword, type, userId, 0);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 40000020;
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

        KeywordRequest that = (KeywordRequest) o;

        return type == that.type && keyword.equals(that.keyword);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the usual 31-multiplier mix. For example, a base hash of 1 and type 2 gives 33
        // before the keyword hash is folded in.
        result = 31 * result + type;
        result = 31 * result + keyword.hashCode();
        return result;
    }
}
