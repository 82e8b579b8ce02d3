/*
 * Handles a stock update for a single gift. It reads the gift's id, quantity, unit, name and
 * invalid quantity, may register the stock gift category, and then has the GiftManager singleton
 * refresh that gift's counts. The gift name is kept for getGiftName, and the other values only
 * flow into GiftManager.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.StockGift;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Updates the stock count for one gift. Missing giftId or quantity reach refreshStockGiftCount as
 * -1, and a missing unit reaches it as null.
 */
public class StockGiftCountParser extends BaseJsonParser
{
    private final static String TAG = StockGiftCountParser.class.getSimpleName();

    /**
     * May be null, which only skips the category registration.
     */
    private Context context;

    private int giftId;
    private long quantity;
    private String unit;
    private String giftName;

    public StockGiftCountParser(JSONObject json, Context context)
    {
        super(json);
        this.context = context;
    }

    public void parse()
    {
        giftId = getInt("giftId");
        quantity = getLong("quantity");
        unit = getString("unit");
        giftName = getString("giftName");
        // Dereferences json directly, so parse requires a non-null json object. A missing
        // "invalidQuantity" gives 0.
        int unvalidCount = json.optInt("invalidQuantity");

        ArrayList<StockGift> stockGifts = new ArrayList<StockGift>();
        StockGift stockGift = new StockGift();
        stockGift.setId(giftId);
        stockGift.setGiftCount(quantity);
        stockGift.setUnvalidCount(unvalidCount);
        // A null or empty unit or name leaves the StockGift's own default in place.
        if(!TextUtils.isEmpty(unit))
        {
            stockGift.setUnit(unit);
        }
        if(!TextUtils.isEmpty(giftName))
        {
            stockGift.setName(giftName);
        }

        stockGift.setActivityGift(false);
        stockGifts.add(stockGift);
        // The stock category (id 256, order 3) is registered only when a Context is available to
        // supply its name.
        if(context != null)
        {
            GiftCategory category = new GiftCategory();
            category.setId(256);
            category.setName(context.getString(R.string.kk_gift_category_stock));
            category.setOrder(3);
            GiftManager.getInstance().addCategory(category);
        }

        stockGifts.clear();

        // Runs after any category registration and passes the unit as read, even when it is null
        // or empty.
        GiftManager.getInstance().refreshStockGiftCount(giftId, quantity, unvalidCount, unit);
    }

    /**
     * Null before parse or when the message had no name.
     */
    public String getGiftName()
    {
        return giftName;
    }
}
