/*
 * Reads the "list" field, a JSON text array of objects that pair a gift id with a rich level, into
 * GiftSlot records. The records are passed to GiftManager as the rich-level gifts, and then gift
 * state type 3 is reapplied.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSlot;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 财富等级礼物列表 parser
 */
public class GiftListParser extends BaseJsonParser {

    public GiftListParser(JSONObject j) {
        super(j);
    }

    public void parse() {
        if (json.has("list"))
            parseGiftList(getString("list"));
    }

    private void parseGiftList(String listStr) {
        try {
            JSONArray arr = new JSONArray(listStr);
            int size = arr.length();
            if (size > 0) {
                ArrayList<GiftSlot> gifts = new ArrayList<GiftSlot>();
                GiftSlot tempSlot = null;
                JSONObject jo = null;
                for (int i = 0; i < size; i++) {
                    jo = (JSONObject) arr.get(i);
                    tempSlot = new GiftSlot();
                    if (jo.has("giftId")) // 礼物ID
                        tempSlot.count = jo.getInt("giftId");
                    if (jo.has("richLevel"))
                        tempSlot.index = jo.getInt("richLevel");
                    gifts.add(tempSlot);
                }
                // GiftManager is updated only after every element is read, so any bad element
                // leaves the previous list in place; an empty array also changes nothing.
                GiftManager.getInstance().setRichLevelGifts(gifts);
                GiftManager.getInstance().applyGiftStates(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
