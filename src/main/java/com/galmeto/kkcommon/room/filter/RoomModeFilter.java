/*
 * For message id 10010250, reads the room mode, screen type, live time and room source from the
 * message and dispatches a request with task id -65534 whose result holder carries them. Every
 * other id returns false without sending anything. When the request is sent, the return value is
 * true.
 */
package com.galmeto.kkcommon.room.filter;

import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NoUrlRequest;
import com.galmeto.kkcommon.sns.socket.MessageFilter;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播模式
 */
public class RoomModeFilter implements MessageFilter {
    @Override
    public boolean handleMessage(int messageId, JSONObject msg) {
        Logger.debug("RoomModeFilter", " ==RoomModeFilter = " + msg);
        switch (messageId) {
            case 10010250:
                return sendRoomMode(msg);
        }

        return false;
    }

    /**
     * 直播模式
     */
    private boolean sendRoomMode(JSONObject msg) {
        // Stays 0 when "a" is missing. getInt throws if the value cannot be read as an int; the
        // exception is only printed, and the mode stays 0.
        int model = 0;
        if (msg.has("a")) {
            try {
                model = msg.getInt("a");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Copied into a final local so the anonymous request below can capture it.
        final int mode = model;
        // A missing screenType counts as 1, which makes the flag below true.
        final int screenType = msg.optInt("screenType", 1);
        // optLong gives 0 when liveTime is missing.
        final long liveTime = msg.optLong("liveTime");
        final int roomSource = msg.optInt("roomSource", 0);
        NoUrlRequest parser = new NoUrlRequest() {
            @Override
            public int getTaskId() {
                return -65534;
            }

            @Override
            public ResponseParser createResponse() {
                return createParser();
            }

            @Override
            public ParseResultHolder createParser() {
                ParseResultHolder resultHolder = new ParseResultHolder();
                // The mode goes into status and the screen type check goes into the flag. The raw
                // screenType is also stored under its own key. For example, screenType 2 gives a
                // false flag and "screenType"=2.
                resultHolder.setStatus(mode);
                resultHolder.setFlag(screenType == 1);
                resultHolder.setTime(liveTime);
                resultHolder.put("roomSource",roomSource);
                resultHolder.put("screenType", screenType);
                return resultHolder;
            }
        };
        RequestDispatcher.getInstance().send(parser);
        // Returns true whenever this method runs, even when "a" could not be read.
        return true;
    }
}
