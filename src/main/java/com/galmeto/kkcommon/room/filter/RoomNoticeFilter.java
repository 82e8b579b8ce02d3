/*
 * Parses the room owner from a notice message and sends it, wrapped in a one-element UserBean
 * array, to the "BaseKKRoom" key with id -65486. The method returns false, so SocketFilterChain
 * does not report the message as delivered.
 */
package com.galmeto.kkcommon.room.filter;

import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.socket.MessageFilter;
import com.galmeto.kkcommon.sns.socket.parser.ProgRoomOwnerParser;
import com.galmeto.kkcommon.struct.UserBean;

import org.json.JSONObject;

/**
 * 公告
 */
public class RoomNoticeFilter implements MessageFilter {
    @Override
    public boolean handleMessage(int messageId, JSONObject msg) {
        ProgRoomOwnerParser parser = new ProgRoomOwnerParser(msg);
        parser.parse();
        UserBean owner = parser.owner;
        RequestDispatcher.getInstance().sendToKey("BaseKKRoom",
                -65486, new UserBean[]{owner});
        return false;
    }
}
