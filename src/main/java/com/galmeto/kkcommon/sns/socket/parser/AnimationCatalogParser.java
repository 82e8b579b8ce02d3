/*
 * Rebuilds the gift manager's type-1 categories from a socket message whose "catalogList" field
 * holds a JSON array of catalogs, each with a name, an id and a "list" of gift ids. Each gift id
 * is registered with GiftManager twice, once as a pending category entry and once as a category
 * member. Gifts in the catalog whose id equals typeNoble also yield download records for their
 * animation packs. After the loop the gift states are reapplied, the category with id 256 is
 * added, and the collected records go to ResourceDownloadManager.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.util.ResourceDownloadManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket 大礼物动画列表解析
 */
public class AnimationCatalogParser extends BaseJsonParser {
    private final static String TAG = AnimationCatalogParser.class.getSimpleName();

    public AnimationCatalogParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        try {
            // catalogList arrives as JSON text rather than as a nested array, so it is read as a
            // string and parsed here; a missing field returns before any category is touched.
            String tmpListStr = getString("catalogList");
            if (tmpListStr == null) {
                return;
            }
            JSONArray arr = new JSONArray(tmpListStr);
            // Removal happens only for a non-empty array, so an empty catalog list keeps the
            // existing type-1 categories instead of clearing them.
            if (null != arr && arr.length() > 0) {
                GiftManager.getInstance().removeCategoriesOfType(1); // 去除所有大礼物分类
                JSONObject jo;
                String catalogName;
                int catalogId;
                JSONArray giftArr;
                Gift gift;
                ArrayList<AnimationsListDownloadInfo> animations = new ArrayList<AnimationsListDownloadInfo>();
                AnimationsListDownloadInfo animation;
                for (int i = 0; i < arr.length(); i++) {
                    jo = arr.optJSONObject(i);
                    catalogName = jo.optString("catalogName"); // 分类名称
                    catalogId = jo.optInt("catalogId"); // 分类 ID

                    giftArr = jo.optJSONArray("list");
                    if (null != giftArr && giftArr.length() > 0) {
                        int giftId;
                        for (int j = 0; j < giftArr.length(); j++) {
                            giftId = giftArr.optInt(j);
                            // Both calls take the same catalog id, name, gift id and type 1, so a
                            // catalog listing five gifts makes ten GiftManager calls.
                            GiftManager.getInstance().addPendingCategory(catalogId, catalogName, giftId, 1);
                            GiftManager.getInstance().addGiftToCategory(catalogId, catalogName, giftId, 1);
                            if (catalogId == GiftManager.getInstance().typeNoble) {
                                // Gifts unknown to GiftManager are skipped and get no download
                                // record.
                                gift = GiftManager.getInstance().getGift(giftId);
                                if (gift != null) {
                                    animation = new AnimationsListDownloadInfo();
                                    animation.animationId = gift.getId();
                                    animation.animationName = gift.getName();
                                    // The URL is the banner prefix, then the gift id, then the
                                    // banner suffix; a prefix P, id 12 and suffix S give P12S.
                                    animation.downLoadUrl = GiftManager.getInstance().getBannerUrl() + gift.getId()
                                            + GiftManager.getInstance().getBannerLink();
                                    // The gift's version is narrowed to int with a plain cast.
                                    animation.packVersion = (int) gift.getVersion();
                                    animations.add(animation);
                                }
                            }
                        }
                    }
                }

                // Runs once, after every catalog has been registered, not once per gift.
                GiftManager.getInstance().applyGiftStates(0);

                // 添加库存分类
                GiftCategory categoryStock = new GiftCategory();
                categoryStock.setId(256);
                categoryStock.setName(CommonSetting.getInstance().getContext().getString(R.string.kk_gift_category_stock));
                categoryStock.setOrder(3);
                GiftManager.getInstance().addCategory(categoryStock);

                // Records are stored whenever any exist, but checkPkZipInfos is called only when
                // the user's rank level is exactly 1.
                if (animations.size() > 0) {
                    ResourceDownloadManager.getInstance().setPkZipInfos(animations);
                    if (CommonSetting.getInstance().getUserRankLevel() == 1) {
                        ResourceDownloadManager.getInstance().checkPkZipInfos();
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON parse failures are caught here; categories already removed stay removed.
            e.printStackTrace();
        }
    }
}
