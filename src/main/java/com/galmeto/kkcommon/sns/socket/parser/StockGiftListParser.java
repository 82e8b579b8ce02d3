/*
 * Turns the "giftList" array string into StockGift objects and pushes them to the GiftManager
 * singleton. An entry is kept only if its valid or invalid quantity is above zero. When a Context
 * is given, a stock gift category is registered first. The list then goes to updateGiftList, and
 * gift states are applied with argument 0.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.content.Context;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockGiftListParser extends BaseJsonParser
{
    private static final String TAG = StockGiftListParser.class.getSimpleName();

    /**
     * May be null; then no category is added, but the gift list is still sent.
     */
    private Context context;

    public StockGiftListParser(JSONObject json, Context context)
    {
        super(json);
        this.context = context;
    }

    public void parse()
    {
        if (json.has("giftList"))
            parseGiftList(getString("giftList"));
    }

    private void parseGiftList(String giftListStr)
    {
        Logger.info(TAG, "parseGift->" + giftListStr);
        try
        {
            JSONArray array = new JSONArray(giftListStr);
            int listSize = array.length();
            // An empty array skips everything, so no category is added and GiftManager is not
            // updated.
            if (listSize > 0)
            {
                JSONObject giftJson;
                StockGift gift;
                ArrayList<Gift> gifts = new ArrayList<Gift>();
                for (int i = 0; i < listSize; i++)
                {
                    // Each element must be a JSON object. A ClassCastException or JSONException
                    // here abandons the whole list before GiftManager is updated.
                    giftJson = (JSONObject) array.get(i);
                    Logger.verbose(TAG, "gift json:" + giftJson.toString());
                    // A missing quantity counts as 0. invalidQuantity, sendPrice, desc and
                    // goldCoinFlag use opt reads, which give 0 or "" when absent.
                    long giftCount = giftJson.has("quantity") ? giftJson.getLong("quantity") : 0;
                    gift = new StockGift();
                    if(giftJson.has("giftId"))
                        gift.setId(giftJson.getInt("giftId"));
                    if(giftJson.has("giftName"))
                        gift.setName(giftJson.getString("giftName"));
                    if(giftJson.has("unit"))
                        gift.setUnit(giftJson.getString("unit"));
                    gift.setGiftCount(giftCount);
                    gift.setUnvalidCount(giftJson.optInt("invalidQuantity"));
                    gift.setActivityGift(false);
                    gift.setPrice(giftJson.optLong("sendPrice"));
                    gift.setDesc(giftJson.optString("desc"));
                    gift.setGoldCoinFlag(giftJson.optInt("goldCoinFlag"));

                    // For example, quantity 0 with invalidQuantity 2 is kept, while quantity 0
                    // with no invalidQuantity is dropped.
                    if (gift.getGiftCount() > 0 || gift.getUnvalidCount() > 0)
                    {
                        gifts.add(gift);
                    }
                }
                if(context != null)
                {
                    GiftCategory category = new GiftCategory();
                    category.setId(256);
                    category.setName(context.getString(R.string.kk_gift_category_stock));
                    category.setOrder(3);
                    GiftManager.getInstance().addCategory(category);
                }

                GiftManager.getInstance().updateGiftList(gifts, false, true);
                GiftManager.getInstance().applyGiftStates(0);
                gifts.clear();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
