/*
 * Replaces the gift list of the category whose id equals typeFree with the gifts named in the
 * message's "giftIdList". The hidden gift ids are cleared first.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftTabRefreshParser extends BaseJsonParser {
    private static final String TAG = GiftTabRefreshParser.class.getSimpleName();

    public GiftTabRefreshParser(JSONObject j) {
        super(j);
    }

    public void parse() {
        Logger.info(TAG, "json = " + json.toString());

        try {
            JSONArray arr = json.getJSONArray("giftIdList");
            if (arr.length() > 0) {
                ArrayList<Integer> freeGiftIds = new ArrayList<Integer>();
                for (int i = 0; i < arr.length(); i++) {
                    // Each element must be a JSON integer. Any other value, or a missing
                    // giftIdList, throws before GiftManager is touched, so nothing changes; an
                    // empty array also changes nothing.
                    freeGiftIds.add((Integer) arr.get(i));
                }

                GiftManager.getInstance().clearHiddenGiftIds();

                final ArrayList<Gift> freeGifts = new ArrayList<Gift>();
                for (int giftId: freeGiftIds) {
                    // freeGifts is filled only by this callback, so its contents are whatever
                    // getGift passes to it.
                    GiftManager.getInstance().getGift(giftId, gift -> freeGifts.add(gift));
                }

                for (GiftCategory category : GiftManager.getInstance().getCategories()) {
                    // Only the first matching category is refilled and its old gifts are dropped.
                    // Without a match the looked-up gifts are discarded, but the hidden ids stay
                    // cleared.
                    if (category.getId() == GiftManager.getInstance().typeFree) {
                        category.getGifts().clear();
                        category.getGifts().addAll(freeGifts);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // invalid format -> no changes
        }
    }
}
