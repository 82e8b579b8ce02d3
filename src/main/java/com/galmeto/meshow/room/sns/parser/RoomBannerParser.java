/*
 * Turns the "giftList" field into RoomGiftItem objects collected in one list the parser owns;
 * getGiftList() returns that same list, which is empty rather than null when nothing was read.
 */
package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.RoomGiftItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The gifts shown on the room banner, from "giftList".
 */
public class RoomBannerParser extends BaseJsonParser {
    private ArrayList<RoomGiftItem> giftList = new ArrayList<>();

    public RoomBannerParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        String listStr = getString("giftList");
        // A null string here, or a null result from Gson below, leaves the list empty instead of
        // failing.
        if (listStr != null) {
            ArrayList<RoomGiftItem> list = GsonUtil.fromJsonType(listStr, new TypeToken<ArrayList<RoomGiftItem>>() {
            }.getType());
            if (list != null) {
                // addAll appends, so calling parse() twice would hold each gift twice.
                giftList.addAll(list);
            }
        }
    }

    public ArrayList<RoomGiftItem> getGiftList() {
        return giftList;
    }

    public void release() {
        json = null;
    }
}
