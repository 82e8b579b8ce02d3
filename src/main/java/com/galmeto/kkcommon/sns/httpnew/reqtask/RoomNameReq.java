package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

import org.json.JSONObject;

/**
 * Loads the room owner's details for roomId; only the name is kept. infoType is the detail flag
 * the server gets with the id.
 */
public class RoomNameReq extends SilentHttpTask<RoomNameReq.NameParser> {

    private long roomId;
    private int infoType;

    public RoomNameReq(long roomId, int infoType, ResultCallback<NameParser> callback) {
        super(callback);
        this.roomId = roomId;
        this.infoType = infoType;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getUserDetailUrl(roomId, infoType);
    }

    @Override
    public NameParser createResponse() {
        return new NameParser();
    }

    @Override
    public int getTaskId() {
        return 10005025;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * Reads the nickname of the answer into name; name stays null when TagCode is not 0.
     */
    public static class NameParser extends ResponseParser {
        public String name;

        @Override
        public long parse(String jsonString) {
            long code = parseTagCode(jsonString);
            if (code == 0) {
                try {
                    json = new JSONObject(jsonString);
                    name = getString("nickname");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return code;
        }
    }
}
