package com.galmeto.meshow.room.sns.socket;

import org.json.JSONObject;

/**
 * Builds the room's reply messages that carry a status: 10010315 answers a VIP invite (1 refused,
 * 2 bought, 3 failed) with the invite's id and key; 10010318 reports the nickname change the same
 * way, with no invite.
 */
public class RoomMessageBuilder {

    public static String build(int msgTag, int status, long inviteId, String inviteKey) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", msgTag);
            temp.put("status", status);
            temp.put("inviteId", inviteId);
            temp.put("inviteKey", inviteKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }
}
