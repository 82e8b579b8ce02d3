/*
 * Asks whether a user may use the magic wand and how often, parsing the reply into
 * UserMagicAuthority. The user id given to the constructor is the only input to the URL, and the
 * task runs asynchronously.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

/**
 * 获取用户魔法权限
 */
public class GetUserMagicWandReq extends ToastHttpTask {

    private long userId;

    public GetUserMagicWandReq(Context context, long userId, ResultCallback<GenericParser<UserMagicAuthority>> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserMagicWandUrl(userId);
    }

    public GenericParser<UserMagicAuthority> createParser() {
        return new GenericParser<UserMagicAuthority>() {
        };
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
    public int getTaskId() {
        return 51011301;
    }

    @Keep
    public static class UserMagicAuthority {
        /**
         * Nothing here links usedTimes to magicWandTimes, so the caller must work out any
         * remaining count; for example, 5 allowed minus 2 used leaves 3.
         */
        public boolean hasMagicWand;
        public int usedTimes;
        public int magicWandTimes;
    }
}
