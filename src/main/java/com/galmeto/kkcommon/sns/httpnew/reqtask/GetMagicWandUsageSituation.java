package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

/**
 * Reads a room's magic wand state. The room id goes into the URL, and the result is parsed as
 * MagicSituation.
 */
public class GetMagicWandUsageSituation extends ToastHttpTask {

    private final long roomId;

    public GetMagicWandUsageSituation(Context context, long roomId, ResultCallback<GenericParser<MagicSituation>> callback) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildMagicWandUsageUrl(roomId);
    }

    /**
     * The return type is a raw GenericParser, but the anonymous subclass still records
     * MagicSituation as its type argument.
     */
    public GenericParser createParser() {
        return new GenericParser<MagicSituation>() {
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
        return 51011303;
    }

    @Keep
    public static class MagicSituation {
        public boolean isOpenMagicWand;
        public int magicWandId;
        public long expireTime;
        /**
         * This userId is a String, while the request itself takes a long room id.
         */
        public String userId;
        public String nickname;
    }
}
