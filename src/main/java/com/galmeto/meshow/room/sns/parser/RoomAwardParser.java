/*
 * Turns the "redPacketList" field into RedPacketBean objects collected in one list the parser
 * owns; getRedPacketList() returns that same list, which is empty rather than null when nothing
 * was read.
 */
package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.RedPacketBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The red packets waiting in the room, from "redPacketList".
 */
public class RoomAwardParser extends BaseJsonParser {
    private ArrayList<RedPacketBean> redPacketList = new ArrayList<>();

    public RoomAwardParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        String listStr = getString("redPacketList");
        // A null string here, or a null result from Gson below, leaves the list empty instead of
        // failing.
        if (listStr != null) {
            ArrayList<RedPacketBean> list = GsonUtil.fromJsonType(listStr, new TypeToken<ArrayList<RedPacketBean>>() {
            }.getType());
            if (list != null) {
                // addAll appends, so calling parse() twice would hold each packet twice.
                redPacketList.addAll(list);
            }
        }
    }

    public ArrayList<RedPacketBean> getRedPacketList() {
        return redPacketList;
    }

    public void release() {
        json = null;
    }
}
