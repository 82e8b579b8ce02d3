/*
 * Reads two independent fields: the red packets under "redPacketList", appended to a list the
 * parser owns, and the "events" text; getRedPacketList() never returns null, while getEvents()
 * returns whatever getString gave.
 */
package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.RedPacketBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Red packets of a room event, from "redPacketList", with the event text from "events".
 */
public class RoomVideoParser extends BaseJsonParser {
    private ArrayList<RedPacketBean> redPacketList = new ArrayList<>();
    private String events;

    public RoomVideoParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        String listStr = getString("redPacketList");
        // A null string here, or a null result from Gson below, leaves the list empty, and events
        // is still read afterwards.
        if (listStr != null) {
            ArrayList<RedPacketBean> list = GsonUtil.fromJsonType(listStr, new TypeToken<ArrayList<RedPacketBean>>() {
            }.getType());
            if (list != null) {
                redPacketList.addAll(list);
            }
        }
        events = getString("events");
    }

    public ArrayList<RedPacketBean> getRedPacketList() {
        return redPacketList;
    }

    public String getEvents() {
        return events;
    }

    public void release() {
        // Only the JSON is dropped; the packets and events read earlier stay available through the
        // getters.
        json = null;
    }
}
