/*
 * Parses the room owner from a room state message, takes its gift list info and dispatches a
 * request with task id -65533, marked as not async, whose result holder carries that info as its
 * extra. The method returns true whenever it reaches the end. createResponse returns createParser,
 * so every holder wraps the same captured GiftListInfo.
 */
package com.galmeto.kkcommon.room.filter;

import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NoUrlRequest;
import com.galmeto.kkcommon.sns.socket.MessageFilter;
import com.galmeto.kkcommon.sns.socket.parser.RoomOwnerParser;
import com.galmeto.kkcommon.struct.GiftListInfo;

import org.json.JSONObject;

/**
 * 直播间模式和礼物列表
 */
public class RoomStateFilter implements MessageFilter {
    @Override
    public boolean handleMessage(int messageId, JSONObject msg) {
        RoomOwnerParser roomOwnerParser = new RoomOwnerParser(msg);
        roomOwnerParser.parseRoomOwner();
        // The gift info is read once, before the request is built, and captured as a final local.
        final GiftListInfo giftInfo = roomOwnerParser.getRoomOwner().getGiftListInfo();
        NoUrlRequest parser = new NoUrlRequest() {
            @Override
            public int getTaskId() {
                return -65533;
            }

            @Override
            public ResponseParser createResponse() {
                return createParser();
            }

            @Override
            public ParseResultHolder createParser() {
                ParseResultHolder resultHolder = new ParseResultHolder();
                resultHolder.setExtra(giftInfo);
                return resultHolder;
            }

            @Override
            public boolean isAsync() {
                return false;
            }
        };
        RequestDispatcher.getInstance().send(parser);
        return true;
    }
}
