/*
 * Reads the "list" array of gift-unlock entries and turns each into a GiftSortKey. It hands the
 * whole list to the GiftManager singleton, then asks it to apply gift states with argument 2. Both
 * calls come after the loop, so nothing reaches GiftManager when the key is missing, the array is
 * empty or any entry fails to parse.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSortKey;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftUnlockParser extends BaseJsonParser
{
    private static final String TAG = GiftUnlockParser.class.getSimpleName();

    public GiftUnlockParser(JSONObject json)
    {
        super(json);
    }

    public void parse()
    {
        if (json.has("list"))
            parseGiftUnlockList(getString("list"));
    }

    private void parseGiftUnlockList(String giftUnlockListStr)
    {
        Logger.info(TAG, "parseGiftUnlock->" + giftUnlockListStr);
        try
        {
            JSONArray array = new JSONArray(giftUnlockListStr);
            int listSize = array.length();

            if (listSize > 0)
            {
                JSONObject giftUnlockJson;
                GiftSortKey gift;
                ArrayList<GiftSortKey> gifts = new ArrayList<GiftSortKey>();
                for (int i = 0; i < listSize; i++)
                {
                    // Each entry must be a JSON object; any other element throws
                    // ClassCastException, which the catch below handles like the other errors.
                    giftUnlockJson = (JSONObject) array.get(i);
                    Logger.verbose(TAG, "unlock gift json:" + giftUnlockJson.toString());
                    gift = new GiftSortKey();
                    if (giftUnlockJson.has("giftId"))
                    {
                        gift.setId(giftUnlockJson.getInt("giftId"));
                    }
                    if (giftUnlockJson.has("message"))
                    {
                        // GiftSortKey's fields are reused: the unlock message is stored as the
                        // name and isForbidden as the order. Absent keys leave the defaults.
                        gift.setName(giftUnlockJson.getString("message"));
                    }
                    if (giftUnlockJson.has("isForbidden"))
                    {
                        gift.setOrder(giftUnlockJson.getInt("isForbidden"));
                    }
                    gifts.add(gift);
                }
                GiftManager.getInstance().setUnlockGifts(gifts);
                GiftManager.getInstance().applyGiftStates(2);
            }
        } catch (Exception e)
        {
            Logger.info(TAG, "parseGiftUnlock Exception : " + e.toString());
            e.printStackTrace();
        }
    }
}
