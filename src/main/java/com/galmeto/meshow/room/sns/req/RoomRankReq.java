package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.RankInfo;

import org.json.JSONObject;

/**
 * Loads the rank info of a room (its place in the hourly list) for the top line.
 */
public class RoomRankReq extends HttpTask<RoomRankReq.RankParser> {

    private long roomId;

    /**
     * The room is also passed after the callback, the key place of the sibling requests; the URL
     * asks for that one.
     */
    public RoomRankReq(Context context, long roomId, ResultCallback<RankParser> callback, long rankRoomId) {
        super(context, callback);
        this.roomId = rankRoomId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getRoomRankUrl(roomId);
    }

    @Override
    public RankParser createResponse() {
        return new RankParser();
    }

    @Override
    public int getTaskId() {
        return 51001013;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * Reads the whole answer into rankInfo when TagCode is 0.
     */
    public static class RankParser extends ResponseParser {
        public RankInfo rankInfo;

        @Override
        public long parse(String jsonString) {
            long code = parseTagCode(jsonString);
            if (code == 0) {
                try {
                    json = new JSONObject(jsonString);
                    rankInfo = GsonUtil.fromJson(jsonString, RankInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return code;
        }
    }
}
