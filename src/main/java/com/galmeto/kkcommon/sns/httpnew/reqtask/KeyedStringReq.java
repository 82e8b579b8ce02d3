/*
 * Sends a request built from a user id, a nickname and an optional token, and parses the reply
 * with RedEnvelopeParser. It extends SilentHttpTask typed by its parser, so createResponse returns
 * RedEnvelopeParser rather than the plain ResponseParser. Equality and hashing combine the base
 * task's values with userId and nickname, so two tasks that differ only in token count as equal.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.ErrorCode;
import com.galmeto.kkcommon.sns.parser.RedEnvelopeParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;

public class KeyedStringReq extends SilentHttpTask<RedEnvelopeParser> {

    long userId;
    String nickname;
    private String token;

    public KeyedStringReq(Context appContext, long userId, String nickname, String token, ResultCallback<RedEnvelopeParser> resultCallback) {
        super(appContext, resultCallback);
        this.userId = userId;
        this.nickname = nickname;
        this.token = token;
    }

    /**
     * With this constructor token stays null, and it is passed to buildSendUrl as null.
     */
    public KeyedStringReq(Context appContext, long userId, String nickname, ResultCallback<RedEnvelopeParser> resultCallback) {
        super(appContext, resultCallback);
        this.userId = userId;
        this.nickname = nickname;
    }


    @Override
    public String getUrl() {
        return HttpRequestUrls.buildSendUrl(userId, nickname, token);
    }

    public RedEnvelopeParser createParser() {
        return new RedEnvelopeParser();
    }

    @Override
    public RedEnvelopeParser createResponse() {
        return createParser();
    }


    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return ErrorCode.errorCodeD;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XOR of its high and low halves, the same as
        // Long.hashCode; for example, userId 1 gives 1.
        result = prime * result + (int) (userId ^ (userId >>> 32));
        result = prime * result + ((nickname == null) ? 0 : nickname.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires an exact class match, so a subclass instance is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass())
            return false;
        KeyedStringReq other = (KeyedStringReq) obj;
        if (userId != other.userId)
            return false;
        // Null nicknames are equal only to each other; otherwise String.equals compares the text.
        if (nickname == null) {
            if (other.nickname != null)
                return false;
        } else if (!nickname.equals(other.nickname))
            return false;
        return true;
    }


}
