/*
 * Handles a socket message about timed stock gifts. parse reads the "list" text, and parseGiftList
 * turns each entry into a StockGift before handing the batch on. Nothing is kept on the parser,
 * and any parse error is only logged.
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

/**
 * Parses the "list" of stock gift entries, registers the same category as LightGiftParser and
 * passes the batch to updateStockGifts.
 */
public class GiftTimeParser extends BaseJsonParser {
    private final static String TAG = GiftTimeParser.class.getSimpleName();

    /**
     * May be null. The category is then not registered, but the gifts are still passed to
     * GiftManager.
     */
    private Context context;

    public GiftTimeParser(JSONObject json, Context context) {
        super(json);
        this.context = context;
    }

    public void parse() {
        if (json.has("list")) {
            // The list is read as a string and parsed again into a JSONArray by parseGiftList.
            String giftList = getString("list");

            parseGiftList(giftList);
        }
    }

    private void parseGiftList(String giftList) {
        Logger.info(TAG, "parseGiftTime->" + giftList);
        try {
            JSONArray list = new JSONArray(giftList);
            int size = list.length();
            // An empty list returns without calling GiftManager at all.
            if (size > 0) {
                ArrayList<Gift> stockGifts = new ArrayList<Gift>();
                JSONObject jsonObj;
                for (int i = 0; i < size; i++) {
                    // Each entry must be a JSON object. Any other element throws
                    // ClassCastException, which the outer catch logs, and the whole batch is
                    // dropped.
                    jsonObj = (JSONObject) list.get(i);
                    Logger.verbose(TAG, "gift json:" + jsonObj.toString());
                    StockGift g = new StockGift();
                    // Every key is optional. A missing one leaves that setter uncalled on the new
                    // StockGift.
                    if (jsonObj.has("giftId")) {
                        g.setId(jsonObj.getInt("giftId"));
                    }

                    if (jsonObj.has("getToday")) {
                        g.setGetToday(jsonObj.getInt("getToday"));
                    }

                    if (jsonObj.has("quantity")) {
                        g.setGiftCount(jsonObj.getInt("quantity"));
                    }

                    if (jsonObj.has("reset")) {
                        g.setReset(jsonObj.getInt("reset"));
                    }

                    // Entries from this feed are always flagged as activity gifts, whatever the
                    // message says.
                    g.setActivityGift(true);

                    stockGifts.add(g);
                }

                if (context != null) {
                    GiftCategory category = new GiftCategory();
                    category.setId(256);
                    category.setName(context.getString(R.string.kk_gift_category_stock));
                    category.setOrder(3);
                    GiftManager.getInstance().addCategory(category);
                }

                GiftManager.getInstance().updateStockGifts(stockGifts);
                stockGifts.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
