/*
 * Extends RoomListParser's parse with a recommended room list and its total, read after the base
 * parse has run. The base class's code is returned unchanged, and its pathPrefix is applied to the
 * recommended rooms.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.RoomNode;

import java.util.ArrayList;

public class RecommendRoomParser extends RoomListParser {
    private final String recommendRoomListKey = "recommendRoomList";
    private final String recommendRoomTotalKey = "recommendRoomTotal";

    private int total;
    private ArrayList<RoomNode> recommendRooms = new ArrayList<RoomNode>();

    @SuppressWarnings("all")
    public RecommendRoomParser() {
    }

    public ArrayList<RoomNode> getRoomList() {
        return recommendRooms;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public long parse(String jsonString) {
        long code = super.parse(jsonString);
        // A missing total reads as 0.
        total = getInt(recommendRoomTotalKey);
        String recommendRoomListString = getString(recommendRoomListKey);
        if (!TextUtils.isEmpty(recommendRoomListString))
            recommendRooms.addAll(JsonParser2.parseRoomNodes(recommendRoomListString, pathPrefix));
        return code;
    }
}
