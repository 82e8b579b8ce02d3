/*
 * Routes each incoming socket message to a filter chosen by its numeric id and returns whether
 * that filter reports the message as delivered. A new filter object is built for every message, so
 * no filter keeps state from one message to the next. Id 10010320 is handled here without a
 * filter: its user info is parsed and handed to RoomInfoPool. An id with no case returns false.
 * The message must not be null, because it is logged before the switch.
 */
package com.galmeto.kkcommon.room;

import com.galmeto.kkcommon.room.filter.ChatMessageFilter;
import com.galmeto.kkcommon.room.filter.GameModeFilter;
import com.galmeto.kkcommon.room.filter.RoomModeFilter;
import com.galmeto.kkcommon.room.filter.RoomNoticeFilter;
import com.galmeto.kkcommon.room.filter.RoomStateFilter;
import com.galmeto.kkcommon.sns.socket.MessageFilter;
import com.galmeto.kkcommon.sns.socket.parser.LightGiftParser;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

/**
 * 执行restful请求前对socket消息的过滤处理
 */
public class SocketFilterChain implements MessageFilter {
    @Override
    public boolean handleMessage(int messageId, JSONObject msg) {
        // Stays false for any id not listed below, so unknown messages are never reported as
        // delivered.
        boolean isDeliver = false;
        Logger.debug("", "1130-filter " + messageId + "  content:  " + msg.toString());
        switch (messageId) {
            case 10010204:
                isDeliver = new RoomStateFilter().handleMessage(messageId, msg);
                break;
            case 10010210:
            case 10010326:
                isDeliver = new ChatMessageFilter().handleMessage(messageId, msg);
                break;
            case 10010250:
                isDeliver = new RoomModeFilter().handleMessage(messageId, msg);
                break;
            case 10010320:
                // The parser is created and then told to parse, and its user bean is read only
                // after that, so these three calls must stay in this order.
                LightGiftParser.UserInfoParser parser = new LightGiftParser.UserInfoParser(msg);
                parser.parseUserInfo();
                // The result follows RoomInfoPool.deliverRoomInfo: when it returns false,
                // isDeliver keeps its default of false.
                if (RoomInfoPool.deliverRoomInfo(parser.getUserBean())){
                    isDeliver = true;
                }
                break;
            case 10010421:
                isDeliver = new GameModeFilter().handleMessage(messageId, msg);
                break;
            case 10010809:
                isDeliver = new RoomNoticeFilter().handleMessage(messageId, msg);
                break;
        }
        return isDeliver;
    }
}
