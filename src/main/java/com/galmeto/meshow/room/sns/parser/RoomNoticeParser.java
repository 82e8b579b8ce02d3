/*
 * Reads sender and receiver as nested JSON strings that Gson turns into RoomMember objects, then
 * reads the gift name and count directly; each getter returns what the last parse() left, so
 * sender and receiver stay null until their fields are read.
 */
package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.GsonUtil;

import org.json.JSONObject;

/**
 * A gift notice: sender, receiver, gift name and, for the counted form, the gift count.
 */
public class RoomNoticeParser extends BaseJsonParser {
    private RoomMember sender;
    private RoomMember receiver;
    private String giftName;
    private int count;

    public RoomNoticeParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        String senderStr = getString("sender");
        // A null string leaves sender null, so callers must check getSender() before using it; the
        // receiver below works the same way.
        if (senderStr != null) {
            sender = GsonUtil.fromJson(senderStr, RoomMember.class);
        }
        String receiverStr = getString("receiver");
        if (receiverStr != null) {
            receiver = GsonUtil.fromJson(receiverStr, RoomMember.class);
        }
        giftName = getString("giftName");
        // count is read for every notice, not only the counted form.
        count = getInt("count");
    }

    public RoomMember getSender() {
        return sender;
    }

    public RoomMember getReceiver() {
        return receiver;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getCount() {
        return count;
    }
}
