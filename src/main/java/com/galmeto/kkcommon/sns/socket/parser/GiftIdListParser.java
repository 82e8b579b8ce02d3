/*
 * Applies a message carrying an "icon" value and a "giftIdList" array to GiftManager's hidden and
 * highlighted gifts.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.Logger;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftIdListParser extends BaseJsonParser {
    private static final String TAG = GiftIdListParser.class.getSimpleName();

    public GiftIdListParser(JSONObject j) {
        super(j);
    }

    public void parse() {
        Logger.info(TAG, "json = " + json.toString());

        try {
            // A missing "icon" or "giftIdList" throws here, and the catch leaves GiftManager
            // unchanged.
            int icon = json.getInt("icon");
            JSONArray arr = json.getJSONArray("giftIdList");
            // An empty list hides only the icon value, passed as a one-element array, and leaves
            // the highlights untouched.
            if (arr.length() <= 0) {
                GiftManager.getInstance().setHiddenGiftIds(new int[]{icon});
            } else {
                LinkedList<Integer> ids = new LinkedList<Integer>();
                for (int i = 0; i < arr.length(); i++) {
                    // Each element must be a JSON integer; anything else throws before GiftManager
                    // is touched, so the message changes nothing.
                    ids.add((Integer) arr.get(i));
                }
                // With ids present, the highlight is set and the hidden ids are cleared before
                // state pass 1 runs.
                GiftManager.getInstance().setHighlight(ids, icon);
                GiftManager.getInstance().clearHiddenGiftIds();
                GiftManager.getInstance().applyGiftStates(1);
            }
        } catch (Exception e) {
            // invalid format -> no changes
        }
    }
}
