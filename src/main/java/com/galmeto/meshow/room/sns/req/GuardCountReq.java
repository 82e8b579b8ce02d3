package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Loads how many guards the room's owner has, for the guard button of the top line.
 */
public class GuardCountReq extends HttpTask<GuardCountReq.CountParser> {

    private long roomId;

    public GuardCountReq(Context context, long roomId, ResultCallback<CountParser> callback) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getGuardPriceUrl(roomId);
    }

    @Override
    public CountParser createResponse() {
        return new CountParser();
    }

    @Override
    public int getTaskId() {
        return 20031003;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * The guard count sits under "guardCount"; getValue gives 0 when it is missing.
     */
    public static class CountParser extends SingleObjectParser<Object> {
        @Override
        public String getDataKey() {
            return "guardCount";
        }

        public Integer getValue() {
            Object data = getData();
            return data instanceof Number ? ((Number) data).intValue() : 0;
        }
    }
}
