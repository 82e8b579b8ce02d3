/*
 * Rebuilds the gift manager's type-2 categories from a message describing one catalog: its name,
 * its id and a "list" of gift ids given as JSON text. Each gift id is registered as a pending
 * entry and as a category member. After that the gift states are reapplied and the category with
 * id 256 is added.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket 普通礼物分类解析
 */
public class GiftCatalogParser extends BaseJsonParser {

    public GiftCatalogParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        try {
            // Removal comes before any parsing, so malformed list text still leaves the old type-2
            // categories removed and adds nothing back.
            GiftManager.getInstance().removeCategoriesOfType(2); // 去除所有普通礼物分类
            String catalogName = getString("catalogName"); // 分类名称
            int catalogId = getInt("catalogId");
            String tmpListStr = getString("list");

            JSONArray arr = new JSONArray(tmpListStr);
            if (null != arr && arr.length() > 0) {
                int giftId;
                for (int i = 0; i < arr.length(); i++) {
                    giftId = arr.optInt(i);
                    GiftManager.getInstance().addPendingCategory(catalogId, catalogName, giftId, 2);
                    GiftManager.getInstance().addGiftToCategory(catalogId, catalogName, giftId, 2);
                }
            } else {
                // With no gift ids the catalog is still registered, as an empty category with
                // order 2.
                GiftCategory category = new GiftCategory();
                category.setId(catalogId);
                category.setName(catalogName);
                category.setOrder(2);
                GiftManager.getInstance().addCategory(category);
            }
            GiftManager.getInstance().applyGiftStates(0);

            // 添加库存分类
            GiftCategory category = new GiftCategory();
            category.setId(256);
            category.setName(CommonSetting.getInstance().getContext().getString(R.string.kk_gift_category_stock));
            category.setOrder(3);
            GiftManager.getInstance().addCategory(category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
