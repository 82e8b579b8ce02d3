/*
 * Turns a "giftList" array from a message into StockGift objects and pushes them into the
 * GiftManager singleton. parseStockGifts checks for the key and passes the string to parseGifts.
 * parseGifts builds one StockGift per element and marks each as an activity gift. It then
 * registers a stock gift category when a Context is available and calls updateGiftList with the
 * whole batch.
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
 * @desc 添加库存礼物
 */
public class StockGiftParser extends BaseJsonParser {
    private static final String TAG = StockGiftParser.class.getSimpleName();
    /**
     * Used only to load the category name from resources; when it is null, the category is not
     * registered, but the gifts are still sent to GiftManager.
     */
    private Context context;

    public StockGiftParser(JSONObject json, Context context) {
        super(json);
        this.context = context;
    }

    public void parseStockGifts() {
        if(json.has("giftList")) {
            String giftListStr = getString("giftList");
            parseGifts(giftListStr);
        }
    }

    /**
     * 解析礼物
     * @param giftListStr
     */
    private void  parseGifts(String giftListStr) {
        Logger.info(TAG, "parseGift->" + giftListStr);
        try {
            JSONArray giftArray = new JSONArray(giftListStr);
            int length = giftArray.length();
            // An empty array changes nothing: no category is added and GiftManager is not updated.
            if (length > 0) {
                ArrayList<Gift> gifts = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // Every field is optional per element, but a non-object element or a value of
                    // the wrong type throws, and the catch then drops the whole batch, because the
                    // update call comes after the loop.
                    JSONObject giftInfo = (JSONObject) giftArray.get(i);
                    Logger.verbose(TAG, "gift json:" + giftInfo.toString());
                    StockGift gift = new StockGift();
                    if (giftInfo.has("giftId")) {
                        gift.setId(giftInfo.getInt("giftId"));
                    }
                    if (giftInfo.has("giftName")) {
                        gift.setName(giftInfo.getString("giftName"));
                    }
                    if (giftInfo.has("unit")) {
                        gift.setUnit(giftInfo.getString("unit"));
                    }
                    if (giftInfo.has("sendPrice")) {
                        gift.setSendPrice(giftInfo.getLong("sendPrice"));
                    }
                    if (giftInfo.has("desc")) {
                        gift.setDesc(giftInfo.getString("desc"));
                    }
                    if (giftInfo.has(("interval"))) {
                        gift.setInterval(giftInfo.getLong("interval"));
                    }
                    if (giftInfo.has("maxPerDay")) {
                        gift.setMaxPerDay(giftInfo.getInt("maxPerDay"));
                    }
                    if (giftInfo.has("maxKeep")) {
                        gift.setMaxKeep(giftInfo.getInt("maxKeep"));
                    }
                    if (giftInfo.has("toast")) {
                        gift.setToast(giftInfo.getString("toast"));
                    }
                    //礼物类型
                    gift.setActivityGift(true);
                    gifts.add(gift);
                }
                //将添加礼物加入到礼物列表中
                if(context != null){
                    GiftCategory stockGiftCategory = new GiftCategory();
                    // The category id, name resource and order are fixed, so every parse that has
                    // a Context passes an identically configured category to addCategory.
                    stockGiftCategory.setId(256);
                    stockGiftCategory.setName(context.getString(R.string.kk_gift_category_stock));
                    stockGiftCategory.setOrder(3);
                    GiftManager.getInstance().addCategory(stockGiftCategory);
                }
                GiftManager.getInstance().updateGiftList(gifts, true, true);
                gifts.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
