/*
 * Holds the process-wide gift catalogue for a live room: gift categories, a stock category with id
 * 256, URL templates and per-gift display state. Categories are filled through addGiftToCategory,
 * either directly or when ensureStockCategory replays the recorded PendingCategory entries. Each
 * gift is looked up by findGiftById (category lists, then an LruCache built with 200, then a
 * serialized file), and a configured clone is inserted into a sorted list. Server updates reach
 * the id-256 category through updateGiftList, updateStockGifts, updateLightGifts and
 * refreshStockGiftCount, while applyGiftStates writes highlight, lock and rich-level data onto
 * gifts. Most list work synchronizes on one private lock object, and a one-shot listener lets a
 * light update that arrives before the stock list is filled run on the next updateGiftList call.
 */
package com.galmeto.kkcommon.room.gift;

import android.text.TextUtils;
import android.util.SparseArray;

import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.cache.LruCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton reached through getInstance; the constructor is private.
 */
public class GiftManager
{
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static GiftManager instance;
    private static final String TAG = GiftManager.class.getSimpleName();

    /**
     * Second lookup tier in findGiftById after the category lists; it is filled from serialized
     * gift files on a miss, and clearAll leaves it untouched.
     */
    private LruCache<Integer, Gift> giftCache;         // giftId,gift
    /**
     * Kept sorted by GiftCategory's natural order each time insertCategoryGift adds a new
     * category; addCategory, and so ensureStockCategory's stock category, append at the end
     * without sorting.
     */
    private ArrayList<GiftCategory> categories;
    /**
     * Category records from addPendingCategory that ensureStockCategory replays when it rebuilds
     * categories; removeCategoriesOfType and clearAll prune it.
     */
    private ArrayList<PendingCategory> pendingCategories;

    private String normalIconPrefix;
    private String bigIconPrefix;
    private String giftIconPrefix;
    private String giftIconSuffix;
    private String animPrefix;
    private String animSuffix;
    public String resourceUrl;  //资源的url
    private String bannerUrl;    //聊天室横幅url
    private String bannerLink;  //聊天室banner对应的活动
    private String activityUrl;  //直播间活动标签url
    private String activityLink; //直播间活动标签对应的地址
    private LinkedList<Integer> highlightGiftIds; //需要设置高亮图标的礼物ID集
    private int[] hiddenGiftIds; //隐藏的礼物ID集
    private int highlightIcon; //高亮礼物对应的Icon
    public String cacheDir;
    /**
     * The type fields from typeAll to typeCustom hold built-in defaults that parseGiftTypeConfig
     * overwrites by array position; typeFree is also compared against category ids in indexOfGift
     * and findCategoryIndexOfGift.
     */
    public int typeAll = -1;
    public int typeFree = 0;
    public int typeLuxury = 11;
    public int typeStock = 6;
    public int typeNoble = 9;
    public int typeVip = 10;
    public int typeRich = 12;
    public int typeCustom = 13;
    private ArrayList<GiftSortKey> unlockGifts; //要设置提示信息和禁用状态的礼物
    private ArrayList<GiftSlot> richLevelGifts; //要设置财富等级的礼物
    private String ruleUrl;
    /**
     * Guards categories, pendingCategories and the per-gift state loops; Java monitors are
     * reentrant, so ensureStockCategory can call addGiftToCategory while already holding it.
     */
    private Object lock = new Object();
    private boolean initialized = false;
    /**
     * Integer-keyed strings stored by putString and read by getString; a missing key yields null
     * from SparseArray.
     */
    private SparseArray<String> stringMap = new SparseArray<>();
    private String richLevelUrl;

    /**
     * 礼物是否显示（不在隐藏列表中）
     */
    public boolean isGiftShown(int giftId) {
        boolean isShown = true;
        // A null hidden list means every gift is shown; otherwise a linear scan returns false at
        // the first equal id.
        if (hiddenGiftIds != null) {
            for (int id : hiddenGiftIds) {
                if (id == giftId) {
                    return false;
                }
            }
        }
        return isShown;
    }


    // 仅在当前值为空或新值有效时覆盖
    public void setNormalIconPrefix(String prefix) {
        // While normalIconPrefix is empty, even null or the text "null" is stored; once it is set,
        // "" and "null" are ignored. A later valid prefix replaces it, but a blank one cannot
        // erase it.
        if (TextUtils.isEmpty(normalIconPrefix) || (!TextUtils.isEmpty(prefix) && !"null".equals(prefix))) {
            normalIconPrefix = prefix;
        }
    }

    /**
     * Same keep-unless-valid rule as setNormalIconPrefix, repeated in each setter down to
     * setActivityLink.
     */
    public void setBigIconPrefix(String prefix)
    {
        if (TextUtils.isEmpty(bigIconPrefix) || (!TextUtils.isEmpty(prefix) && !"null".equals(prefix))) {
            bigIconPrefix = prefix;
        }
    }

    public void setGiftIconPrefix(String prefix) {
        if (TextUtils.isEmpty(giftIconPrefix) || (!TextUtils.isEmpty(prefix) && !"null".equals(prefix))) {
            giftIconPrefix = prefix;
        }
    }

    public void setGiftIconSuffix(String suffix) {
        if (TextUtils.isEmpty(giftIconSuffix) || (!TextUtils.isEmpty(suffix) && !"null".equals(suffix))) {
            giftIconSuffix = suffix;
        }
    }

    public void setAnimPrefix(String prefix) {
        if (TextUtils.isEmpty(animPrefix) || (!TextUtils.isEmpty(prefix) && !"null".equals(prefix))) {
            animPrefix = prefix;
        }
    }

    public void setAnimSuffix(String suffix) {
        if (TextUtils.isEmpty(animSuffix) || (!TextUtils.isEmpty(suffix) && !"null".equals(suffix))) {
            animSuffix = suffix;
        }
    }

    /**
     * cacheDir is public, so direct writes to the field bypass this rule.
     */
    public void setCacheDir(String cacheDir) {
        if (TextUtils.isEmpty(this.cacheDir) || (!TextUtils.isEmpty(cacheDir) && !"null".equals(cacheDir))) {
            this.cacheDir = cacheDir;
        }
    }

    public void setResourceUrl(String url) {
        if (TextUtils.isEmpty(resourceUrl) || (!TextUtils.isEmpty(url) && !"null".equals(url))) {
            resourceUrl = url;
        }
    }

    public void setBannerUrl(String url) {
        if (TextUtils.isEmpty(bannerUrl) || (!TextUtils.isEmpty(url) && !"null".equals(url))) {
            bannerUrl = url;
        }
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerLink(String link) {
        if (TextUtils.isEmpty(bannerLink) || (!TextUtils.isEmpty(link) && !"null".equals(link))) {
            bannerLink = link;
        }
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public void setActivityUrl(String url) {
        if (TextUtils.isEmpty(activityUrl) || (!TextUtils.isEmpty(url) && !"null".equals(url))) {
            activityUrl = url;
        }
    }

    public void setActivityLink(String link) {
        if (TextUtils.isEmpty(activityLink) || (!TextUtils.isEmpty(link) && !"null".equals(link))) {
            activityLink = link;
        }
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getActivityLink() {
        return activityLink;
    }

    public String getRichLevelUrl()
    {
        return richLevelUrl;
    }

    /**
     * Written as an early return, but it keeps the same rule as the prefix setters: a stored
     * non-empty URL survives an empty or "null" argument.
     */
    public void setRichLevelUrl(String url)
    {
        if (!TextUtils.isEmpty(richLevelUrl) && (TextUtils.isEmpty(url) || "null".equals(url))) {
            return;
        }
        richLevelUrl = url;
    }

    public String getRuleUrl()
    {
        return ruleUrl;
    }

    public void setRuleUrl(String url)
    {
        // Same early-return form of the keep-unless-valid rule, applied to ruleUrl.
        if (!TextUtils.isEmpty(ruleUrl) && (TextUtils.isEmpty(url) || "null".equals(url))) {
            return;
        }
        ruleUrl = url;
    }

    /**
     * Stores the caller's list object, not a copy. The icon takes effect on gifts only when
     * applyGiftStates runs with flag 0 or 1.
     */
    public void setHighlight(LinkedList<Integer> highlightGiftIds, int highlightIcon) {
        this.highlightGiftIds = highlightGiftIds;
        this.highlightIcon = highlightIcon;
    }

    public void putString(int key,String value)
    {
        stringMap.put(key,value);
    }

    public String getString(int key)
    {
        return stringMap.get(key);
    }

    public void clearHiddenGiftIds() {
        hiddenGiftIds = null;
    }

    /**
     * The array is kept as given and read by isGiftShown; removeCategoriesOfType and clearAll also
     * reset it to null.
     */
    public void setHiddenGiftIds(int[] giftIds) {
        hiddenGiftIds = giftIds;
    }

    /**
     * Creates the collections up front, so categories, pendingCategories and the record lists
     * start empty rather than null.
     */
    private GiftManager() {
        categories = new ArrayList<>();
        initGiftCache();
        pendingCategories = new ArrayList<>();
        highlightGiftIds = new LinkedList<>();
        unlockGifts = new ArrayList<>();
        richLevelGifts = new ArrayList<>();
    }

    /**
     * Also called from findGiftById when giftCache is null and a gift read from disk needs
     * storing.
     */
    private void initGiftCache() {
        giftCache = new LruCache<>(200);
    }

    /**
     * Creates the instance on the first call; the class lock is taken only around the creation,
     * after the null check.
     */
    public static GiftManager getInstance() {
        if (instance == null) {
            synchronized (GiftManager.class) {
                instance = new GiftManager();
            }
        }
        return instance;
    }


    /**
     * 根据索引在Category列表中得到Category
     */
    public final GiftCategory getCategoryByIndex(int index) {
        synchronized (lock) {
            Logger.info(TAG, "getGiftCategory-" + index);
            // An index outside 0..size-1 returns null instead of throwing; for example, index 3 on
            // a three-category list gives null.
            return (index >= 0 && index < categories.size()) ? categories.get(index) : null;
        }
    }

    /**
     * Rebuilds categories from pendingCategories when nothing but the stock category is loaded, or
     * when fewer gifts are counted than there are pending records.
     */
    public void ensureStockCategory()
    {
        synchronized (lock) {
            if (pendingCategories != null && pendingCategories.size() > 0) {
                GiftCategory stockCate = new GiftCategory();
                // Id 256 marks the stock category throughout this class. Order 3 is the value that
                // findGiftById skips.
                stockCate.setId(256);
                stockCate.setName(CommonSetting.getInstance().getContext().getString(R.string.kk_gift_category_stock));
                stockCate.setOrder(3);
                // The left test holds for size 0 without a category equal to the id-256 probe, or
                // size 1 with one. For example, 4 pending records against 2 counted gifts also
                // triggers the rebuild.
                if ((categories != null && categories.size() == (categories.contains(stockCate) ? 1 : 0)) || countGifts() < pendingCategories.size()) {
                    // Clearing first drops the old stock category with its gifts and any gifts
                    // added outside the pending records; the rebuilt list ends with a new, empty
                    // stock category.
                    categories.clear();
                    for (PendingCategory pendingCategory : pendingCategories) {
                        if (pendingCategory != null)
                            addGiftToCategory(pendingCategory.categoryId, pendingCategory.categoryName, pendingCategory.categoryType, pendingCategory.categoryKind);
                    }
                    addCategory(stockCate);
                }
            }
        }
    }

    /**
     * Called under lock from ensureStockCategory; null categories and null gift lists count as
     * zero.
     */
    private int countGifts() {
        int count = 0;
        if (categories != null) {
            for (GiftCategory category : categories) {
                if (category != null && category.gifts != null)
                    count += category.gifts.size();
            }
        }
        return count;
    }

    /**
     * 根据礼物ID在Category列表中得到所属的CategoryID
     */
    public int getCategoryIdByGiftId(int giftId) {
        synchronized (lock) {
            Logger.info(TAG, "getCategoryByGiftId " + giftId);
            // The probe carries only the id, so the match relies on Gift's equality. The first
            // category containing it wins, and -1 means none does.
            Gift gift = new Gift();
            gift.setId(giftId);
            for (GiftCategory category : categories) {
                if (category.getGifts().contains(gift)) {
                    return category.getId();
                }
            }
            return -1;
        }
    }

    /**
     * 根据类别ID得到礼物类别
     */
    public GiftCategory getCategoryById(int categoryId) {
        synchronized (lock) {
            Logger.info(TAG, "getCategoryById " + categoryId);
            for (GiftCategory gc : categories) {
                if (gc.getId() == categoryId) {
                    return gc;
                }
            }
            return null;
        }
    }

    private Gift findGiftById(int giftId) {
        for (int i = 0; i < categories.size(); i++) {
            GiftCategory category = categories.get(i);
            // Categories with order 3 and StockGift entries are skipped, so an id lookup returns
            // the plain gift definition and never a stock copy.
            if (category.order == 3) {
                continue;
            }
            for (int j = 0; j < category.getGifts().size(); j++) {
                Gift gift = category.getGifts().get(j);
                if (gift instanceof StockGift)
                    continue;
                if (giftId == gift.getId()) {
                    return gift;
                }
            }
        }

        // Second tier is the LRU cache. The third reads a serialized "<id>.txt" from
        // AppEnvironment.giftCacheDir and puts the result into the cache, so the next lookup skips
        // the file read.
        Gift gift = null;
        if (giftCache != null) {
            gift = giftCache.get(giftId);
        }
        if (gift == null) {
            gift = (Gift) CommonUtil.readSerializable(AppEnvironment.giftCacheDir, giftId + ".txt");
            if (gift != null) {
                if (giftCache == null) {
                    initGiftCache();
                }
                giftCache.put(gift.getId(), gift);
            }
        }
        // A complete miss asks CommonUtil.fetchConfigCache to reload configuration; this caller
        // still receives null.
        if (gift == null) CommonUtil.fetchConfigCache();
        return gift;
    }

    public Gift getGift(long giftId, ValueConsumer<Gift>... callbacks) {
        // The long id is narrowed to int. Only callbacks[0] is used, and only when a gift is
        // found, so a missing gift leaves the callback uncalled.
        Gift gift = findGiftById((int) giftId);
        if (gift != null && callbacks != null && callbacks.length > 0)
            callbacks[0].accept(gift);
        return gift;
    }

    /**
     * 获取指定礼物的index
     */
    public int indexOfGift(long giftId) {
        // Returns the gift's position inside the first non-free, non-stock category that holds it.
        // 0 is returned both for a gift at position 0 and for no match.
        synchronized (lock) {
            ArrayList<Gift> gifts;
            if (categories != null) {
                for (GiftCategory giftCategory : categories) {
                    // Category ids are compared with typeFree (default 0), so a category whose id
                    // equals the configured free type is skipped, along with the stock category
                    // 256.
                    if (giftCategory == null || giftCategory.getId() == GiftManager.getInstance().typeFree || giftCategory.getId() == 256)
                        continue;

                    gifts = giftCategory.getGifts();

                    if (gifts == null || (gifts != null && gifts.size() == 0))
                        continue;

                    for (int i = 0; i < gifts.size(); i++) {
                        Gift gift = gifts.get(i);
                        if (gift == null)
                            continue;
                        if (gift.getId() == giftId)
                            return i;
                    }
                }
            }
            return 0;
        }
    }

    public int getGiftLuxury(int giftId) {
        // Returns 0 when the cache field is null or the lookup finds nothing; the lookup may read
        // a file or start a config fetch through findGiftById.
        if (giftCache != null) {
            Gift gift = getGift(giftId);
            return gift != null ? gift.getLuxury() : 0;
        }
        return 0;
    }

    public long getGiftPrice(int giftId) {
        if (giftCache != null) {
            Gift gift = getGift(giftId);
            return gift != null ? gift.getPrice() : 0;
        }
        return 0;
    }

    public int findCategoryIndexOfGift(long giftId) {
        synchronized (lock) {
            // With no categories the loop never runs, and 0 is returned. The same categories are
            // skipped as in indexOfGift.
            int category_index = 0;
            ArrayList<Gift> gifts = null;
            for (int i = 0; categories != null && i < categories.size(); i++) {
                // 未找到时返回最后一个类别的索引
                category_index = i;
                GiftCategory category = categories.get(i);
                if (category == null || category.getId() == GiftManager.getInstance().typeFree || category.getId() == 256)
                    continue;

                gifts = category.getGifts();
                if (gifts == null || (gifts != null && gifts.size() == 0))
                    continue;

                for (Gift gift : gifts) {
                    if (gift.getId() == giftId) {
                        category_index = i;
                        return category_index;
                    }
                }
            }
            return category_index;
        }
    }

    public String getGiftAnimUrl(int giftId) {
        Gift gift = getGift(giftId);
        // Appends the gift's version as a query, so a new version yields a new URL. For example,
        // animPrefix "a/", id 7, animSuffix ".webp" and version 2 give "a/7.webp?v=2"; without a
        // found gift the result is "a/7.webp". A null prefix or suffix is concatenated as the text
        // "null".
        return gift != null ? animPrefix + giftId + animSuffix + "?v=" + gift.getVersion() : animPrefix + giftId + animSuffix;
    }

    public String getGiftIconUrl(int giftId) {
        // Same scheme as getGiftAnimUrl, using the gift icon prefix and suffix.
        Gift gift = getGift(giftId);
        return gift != null ? giftIconPrefix + giftId + giftIconSuffix + "?v=" + gift.getVersion() : giftIconPrefix + giftId + giftIconSuffix;
    }


    /**
     * @param flag 0.全部  1.高亮  2. 提示信息及禁用状态 3. Rich
     */
    public void applyGiftStates(int flag) {
        Logger.info(TAG, "setGiftIconOrUnlock  type = " + flag);
        synchronized (lock) {
            if (categories != null && categories.size() != 0) {
                for (GiftCategory giftCategory : categories) {//giftIcon、forbiddenMsg 和 richLevel 更新
                    ArrayList<Gift> gifts = giftCategory.getGifts();
                    for (Gift gift : gifts) {
                        // The highlight pass runs only when the id list is non-empty, so an empty
                        // list leaves earlier highlight icons in place. Listed gifts get
                        // highlightIcon, and any other gift still showing it is reset to icon 0.
                        if ((flag == 0 || flag == 1) && highlightGiftIds != null && highlightGiftIds.size() > 0) {
                            if (highlightGiftIds.contains(gift.getId())) {
                                gift.setIcon(highlightIcon);
                            } else if (gift.getIcon() == highlightIcon) {
                                gift.setIcon(0);
                            }
                        }

                        if ((flag == 0 || flag == 2) && unlockGifts != null && unlockGifts.size() > 0) {
                            // Each non-matching entry before a match resets the message to null
                            // and the forbidden state to -1. A match then overwrites both and
                            // breaks. So a listed gift ends with that entry's name and order, and
                            // an unlisted gift ends with null and -1. For example, with list [5,
                            // 9] and gift 9, entry 5 resets it and entry 9 then sets it.
                            for (GiftSortKey gsk : unlockGifts) {
                                if (gift.getId() == gsk.getId()) {
                                    gift.setMessage(gsk.getName());
                                    gift.setIsForbidden(gsk.getOrder());
                                    break;
                                } else {
                                    gift.setMessage(null);
                                    gift.setIsForbidden(-1);
                                }
                            }
                        }

                        if ((flag == 0 || flag == 3) && richLevelGifts != null && richLevelGifts.size() > 0) {
                            // In GiftSlot, count holds the gift id and index the rich level; the
                            // same reset-then-match pattern leaves -1 on gifts that are not
                            // listed.
                            for (GiftSlot gs : richLevelGifts) {
                                if (gift.getId() == gs.count) {
                                    gift.setRichLevel(gs.index);
                                    break;
                                } else {
                                    gift.setRichLevel(-1);
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    public void setUnlockGifts(ArrayList<GiftSortKey> unLockList) {
        Logger.info(TAG, "setUnlockGiftList unlockList = " + unLockList);
        // Keeps the list object itself, so clearUnlockGifts later empties the caller's list too.
        // Changes reach gifts only when applyGiftStates runs with flag 0 or 2.
        this.unlockGifts = unLockList;
    }

    public void setRichLevelGifts(ArrayList<GiftSlot> richLevelList) {
        // Stored by reference like the unlock list; applied by applyGiftStates with flag 0 or 3.
        this.richLevelGifts = richLevelList;
    }

    public void clearUnlockGifts() {
        Logger.info(TAG, "clearUnlockGiftList");
        // Emptying the list does not reset gifts: applyGiftStates skips an empty list, so messages
        // and forbidden states already written stay on the gifts.
        if (unlockGifts != null) unlockGifts.clear();
    }

    public void clearRichLevelGifts() {
        if (richLevelGifts != null) richLevelGifts.clear();
    }

    /**
     * Drops the gifts recorded for the room: those with hints and disabled states, and those with
     * rich levels.
     */
    public void clearGiftRecords() {
        clearUnlockGifts();
        clearRichLevelGifts();
    }

    public void addPendingCategory(int categoryId, String categoryName,int categoryType,int categoryKind)
    {
        // Only records the entry; categories change when ensureStockCategory replays these
        // records.
        synchronized (lock) {
            if (pendingCategories != null) {
                PendingCategory pendingCategory = new PendingCategory();
                pendingCategory.categoryType = categoryType;
                pendingCategory.categoryId = categoryId;
                pendingCategory.categoryName = categoryName;
                pendingCategory.categoryKind = categoryKind;
                pendingCategories.add(pendingCategory);
            }
        }
    }

    public void addGiftToCategory(final int categoryId, final String categoryName, int giftId, final int categoryType) {
        synchronized (lock) {
            // The insert runs inside the getGift callback, so a gift that cannot be found adds
            // nothing. Category id, name and type are written to the clone rather than to the
            // looked-up gift, so one gift can appear in several categories with different fields.
            // Any exception, such as one from clone, is printed and the gift is skipped.
            getGift(giftId, (Gift gift) -> {
                try {
                    gift = (Gift) gift.clone();
                    gift.setCategoryId(categoryId);
                    gift.setCategoryName(categoryName);
                    gift.setCategoryType(categoryType);
                    insertCategoryGift(categoryId, categoryName, categoryType, gift);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void insertCategoryGift(int categoryId, String categoryName, int categoryType, Gift gift) {

        // The caller must hold lock. Existence is tested with an id-only probe through
        // GiftCategory's equality. A new category takes categoryType as its order and the list is
        // re-sorted; for an existing id, the gift is appended to every category with that id.
        GiftCategory testCategory = new GiftCategory();
        testCategory.setId(categoryId);
        if (!categories.contains(testCategory)) {
            GiftCategory category = new GiftCategory();
            category.setId(categoryId);
            category.setName(categoryName);
            category.setOrder(categoryType);
            category.addGift(gift);
            GiftCategory stockCategory = (new GiftCategory());
            stockCategory.setId(256);
            categories.add(category);
            Collections.sort(categories);
        } else {
            for (GiftCategory category : categories) {
                if (category.getId() == categoryId) {
                    category.addGift(gift);
                }
            }
        }
    }

    public void addCategory(GiftCategory category) {
        synchronized (lock) {
            // A category already present by equality is skipped; new ones are appended without
            // re-sorting.
            if (!categories.contains(category))
                categories.add(category);
        }
    }

    /**
     * 刷新套组礼物列表
     *
     * @param updateGifts 新的礼物列表
     */
    public void updateStockGifts(ArrayList<Gift> updateGifts) {
        synchronized (lock) {
            if (updateGifts == null || updateGifts.size() == 0)
                return;

            // Scans from the end for the category with id 256 and touches only the first one
            // found; an empty stock list ends the method without changes.
            for (int i = categories.size() - 1; i >= 0; i--) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256)
                    continue;

                ArrayList<Gift> stockGifts = category.getGifts();
                if (stockGifts == null || stockGifts.size() == 0)
                    break;

                //将新的数据填入原来的数据中
                for (int k = 0; k < stockGifts.size(); k++) {
                    for (int j = 0; j < updateGifts.size(); j++) {
                        // Only an activity stock gift equal to an update entry is refreshed,
                        // copying today's count, the total count and the reset value. Update
                        // entries not already present are not added.
                        if (updateGifts.get(j) instanceof StockGift && stockGifts.get(k) instanceof StockGift) {
                            StockGift stockGift = (StockGift) (stockGifts.get(k));
                            StockGift updateGift = (StockGift) updateGifts.get(j);
                            if (stockGift.equals(updateGift) && stockGift.isActivityGift()) {
                                if (stockGift == null || stockGift == null)
                                    continue;
                                if (stockGift.equals(updateGift)) {
                                    stockGift.setGetToday(updateGift.getGetToday());
                                    stockGift.setGiftCount(updateGift.getGiftCount());
                                    stockGift.setReset(updateGift.getReset());
                                }
                            }
                        }
                    }
                }
                // Replaces the category's list with a shallow copy of the same list, whose gift
                // objects were edited in place.
                category.replaceGifts((ArrayList<Gift>) stockGifts.clone());
                break;
            }
        }
    }

    /**
     * 刷新套组礼物列表
     *
     * @param updateGifts 新的礼物列表
     * @param append      是否把新的数据放到stockGifts前面，否则放到后面
     * @param removeOld   是否把老套组礼物去掉
     */
    public void updateGiftList(ArrayList<Gift> updateGifts, boolean append, final boolean removeOld) {
        synchronized (lock) {

            if (updateGifts == null || updateGifts.size() == 0)
                return;

            for (int i = categories.size() - 1; i >= 0; i--) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256)
                    continue;

                ArrayList<Gift> stockGifts = category.getGifts();
                // An empty or missing stock list takes updateGifts itself, with no merge and no
                // copy.
                if (stockGifts == null || stockGifts.size() == 0) {
                    category.replaceGifts(updateGifts);
                } else {    //保留照亮的礼物
                    // Lit gifts are collected before the list changes, so that markLightGifts can
                    // mark incoming gifts equal to them as lit again after the merge.
                    ArrayList<Gift> lightGifts = collectLightGifts(stockGifts);
                    if (removeOld) {
                        // With removeOld, stock gifts whose activity flag equals append are
                        // removed. With append true, activity gifts are dropped and the new ones
                        // go to the front; with append false, non-activity gifts are dropped and
                        // the new ones go to the end.
                        removeActivityGifts(stockGifts, append);
                    }

                    if (append) {
                        stockGifts.addAll(0, updateGifts);
                    } else {
                        stockGifts.addAll(updateGifts);
                    }
                    // mergeStockGifts folds each later duplicate into the earlier copy, so with
                    // append true an incoming gift absorbs an equal older one and keeps its front
                    // position.
                    stockGifts = mergeStockGifts(stockGifts);
                    markLightGifts(stockGifts, lightGifts);
                    category.replaceGifts((ArrayList<Gift>) stockGifts.clone());
                }
                // Fires the deferred light update stored by updateLightGifts, which clears itself.
                // This happens only when a stock category exists, and it runs while this lock is
                // still held.
                if (listener != null) {
                    listener.perform();
                }
                break;
            }

            // If the current selection is a stock gift, it is replaced by the incoming gift with
            // the same id, so the selection refers to the new object.
            if (GiftSelection.getInstance().savedGift != null && GiftSelection.getInstance().savedGift instanceof StockGift) {
                //更新数据时保存当前选中的礼物
                for (int j = 0; j < updateGifts.size(); j++) {
                    Gift updateGift = updateGifts.get(j);
                    if (updateGift.id == GiftSelection.getInstance().savedGift.id) {
                        GiftSelection.getInstance().savedGift = updateGift;
                        break;
                    }
                }
            }
        }
    }

    private void removeActivityGifts(ArrayList<Gift> stockGifts, boolean isActivity) {
        if (stockGifts == null || stockGifts.size() == 0) {
            return;
        }
        // Iterates from the end, so removing index j does not shift entries not yet checked;
        // entries that are not StockGift are kept.
        for (int j = stockGifts.size() - 1; j >= 0; j--) {
            if (stockGifts.get(j) instanceof StockGift) {
                if (((StockGift) stockGifts.get(j)).isActivityGift() == isActivity) {
                    stockGifts.remove(j);
                }
            }
        }
    }

    private ArrayList<Gift> collectLightGifts(ArrayList<Gift> stockGifts) {
        // The result holds the same gift objects, not copies, in a new list; it is empty when the
        // input is null or empty.
        ArrayList<Gift> gifts = new ArrayList<>();
        if (stockGifts == null || stockGifts.size() == 0) {
            return gifts;
        }
        for (int j = 0; j < stockGifts.size(); j++) {
            Gift gift = stockGifts.get(j);
            if (gift == null)
                continue;
            if (gift.isLight()) {
                gifts.add(gift);
            }
        }
        return gifts;
    }

    private void markLightGifts(ArrayList<Gift> stockGifts, ArrayList<Gift> lightGifts) {
        if (stockGifts == null || stockGifts.size() == 0) {
            return;
        }
        if (lightGifts == null || lightGifts.size() == 0) {
            return;
        }
        // Only ever sets light to true, on each stock gift equal to a saved one; other gifts are
        // left as they are.
        for (Gift stockG : stockGifts) {
            if (stockG == null)
                continue;
            for (Gift lightG : lightGifts) {
                if (lightG == null)
                    continue;
                if (stockG.equals(lightG)) {
                    stockG.setLight(true);
                }
            }
        }
    }

    public void updateLightGifts(ArrayList<Gift> lightGifts) {
        synchronized (lock) {

            if (lightGifts == null || lightGifts.size() == 0)
                return;

            // Without a category with id 256, nothing is applied and nothing is deferred.
            for (int i = categories.size() - 1; i >= 0; i--) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256)
                    continue;

                ArrayList<Gift> stockGifts = category.getGifts();

                // While the stock list is still empty, the update is stored as a one-shot listener
                // over a shallow copy of lightGifts, and the method returns. The listener runs on
                // the next updateGiftList, after that call has filled the list. A newer call
                // before then replaces the pending update.
                if (stockGifts == null || stockGifts.size() == 0) {
                    final ArrayList<Gift> finalLightGifts = (ArrayList<Gift>) lightGifts.clone();
                    listener = () -> {
                        // Cleared first, so the callback runs at most once.
                        listener = null;
                        for (int categoryIndex = categories.size() - 1; categoryIndex >= 0; categoryIndex--) {
                            GiftCategory loadedCategory = categories.get(categoryIndex);
                            if (loadedCategory.getId() != 256)
                                continue;

                            ArrayList<Gift> loadedStockGifts = loadedCategory.getGifts();

                            if (loadedStockGifts == null || loadedStockGifts.size() == 0)
                                return;

                            for (int j = 0; j < loadedStockGifts.size(); j++) {
                                for (int k = 0; k < finalLightGifts.size(); k++) {
                                    if (finalLightGifts.get(k) != null && loadedStockGifts.get(j) != null) {
                                        if (finalLightGifts.get(k).equals(loadedStockGifts.get(j))) {
                                            loadedStockGifts.get(j).setLight(finalLightGifts.get(k).isLight());
                                        }
                                    }
                                }
                            }
                            loadedCategory.replaceGifts((ArrayList<Gift>) loadedStockGifts.clone());
                        }
                    };

                    return;
                }
                // Unlike markLightGifts, this copies each matching entry's light value, so it can
                // also turn a gift off.
                for (int k = 0; k < stockGifts.size(); k++) {
                    for (int j = 0; j < lightGifts.size(); j++) {
                        if (lightGifts.get(j) != null && stockGifts.get(k) != null) {
                            if (lightGifts.get(j).equals(stockGifts.get(k))) {
                                stockGifts.get(k).setLight(lightGifts.get(j).isLight());
                            }
                        }
                    }
                }
                category.replaceGifts((ArrayList<Gift>) stockGifts.clone());
                break;
            }
        }
    }


    /**
     * Walks i from the end down to 1 and looks for an earlier equal StockGift at some j < i; the
     * later gift is merged into the earlier one and removed. For example, [A1, B, A2] gives i=2
     * matching j=0, then A1.merge(A2), leaving [A1, B]. Removing at i does not disturb the walk,
     * which continues at i-1. The same list is edited and returned.
     */
    private ArrayList<Gift> mergeStockGifts(ArrayList<Gift> gifts) {
        if(gifts == null || gifts.size() == 0)
            return gifts;
        for (int i = gifts.size() - 1; i > 0; i--) {
            if (!(gifts.get(i) instanceof StockGift)) {
                continue;
            }
            StockGift gift = (StockGift) gifts.get(i);
            for (int j = i - 1; j >= 0; j--) {
                if (gifts.get(j) instanceof StockGift) {
                    StockGift temGift = (StockGift) gifts.get(j);
                    if (gift.equals(temGift)) {
                        temGift.merge(gift);
                        gifts.remove(i); //删掉跟temGift重复的一个
                        break;
                    }
                }
            }
        }
        return gifts;
    }

    /**
     * 刷新套组礼物数量
     */
    public void refreshStockGiftCount(int giftId, long totalCount, int reservedCount, String endDate) {
        Logger.verbose(TAG, "refreshStockGiftCount:" + giftId + "," + totalCount + "," + endDate);
        synchronized (lock) {
            //更新当前选中的套组礼物
            if (GiftSelection.getInstance().savedGift != null && GiftSelection.getInstance().savedGift instanceof StockGift) {
                if (GiftSelection.getInstance().savedGift.getId() == giftId) {
                    ((StockGift) (GiftSelection.getInstance().savedGift)).setGiftCount(totalCount);
                    ((StockGift) (GiftSelection.getInstance().savedGift)).setUnvalidCount(reservedCount);
                }
            }

            //更新套组列表
            for (int i = categories.size() - 1; i >= 0; i--) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256)
                    continue;

                // Only the last category with id 256 is updated.
                category.updateStock(giftId, totalCount, reservedCount, endDate);
                break;
            }
        }
    }

    /**
     * One-shot deferred light update set by updateLightGifts and fired by updateGiftList; null
     * when nothing is pending. clearAll leaves it as it is.
     */
    ActionCallback listener = null;

    public void resetActivityCategory() {
        synchronized (lock) {
            for (int i = categories.size() - 1; i >= 0; i--) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256)
                    continue;

                // Empties the stock category but keeps it in the list, so later updateGiftList
                // calls still find id 256.
                category.clearGifts();
                break;
            }
        }
    }

    public GiftCategory getStockCategory() {
        synchronized (lock) {
            GiftCategory category = null;
            // Returns the last category with id 256, or null when there is none.
            for (int i = categories.size() - 1; i >= 0; i--) {
                if (categories.get(i).getId() != 256)
                    continue;
                category = categories.get(i);
                break;
            }
            return category;
        }
    }

    /**
     * 检查套组礼物中是否被照亮
     */
    public boolean hasLightGift() {
        // getStockCategory takes the lock, but the scan below runs outside it.
        GiftCategory category = getStockCategory();

        if (category == null) {
            return false;
        }

        ArrayList<Gift> stockGifts = category.getGifts();
        if (stockGifts == null || stockGifts.size() == 0)
            return false;
        for (Gift gift : stockGifts) {
            if (gift == null)
                continue;
            if (gift.isLight()) {
                return true;
            }
        }
        return false;
    }


    public Collection<GiftCategory> getCategories() {
        synchronized (lock) {
            // Returns the internal list itself. The lock covers only handing it out, so the
            // caller's iteration is not held under it, and later changes show through.
            return categories;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void removeCategoriesOfType(int categoryKind) {
        // Categories are matched by order, which insertCategoryGift sets from categoryType, while
        // pending records are matched by categoryKind. Matched categories are recycled before
        // removal, and hidden ids are reset as well.
        synchronized (lock) {
            if (categories != null) {
                for (int i = categories.size() - 1; i >= 0; i--) {
                    GiftCategory category = categories.get(i);
                    if(category != null && category.getOrder() == categoryKind)
                    {
                        category.recycle();
                        categories.remove(i);
                    }
                }
            }
            if (pendingCategories != null) {
                for (int i = pendingCategories.size() - 1; i >= 0; i--) {
                    PendingCategory pendingCategory = pendingCategories.get(i);
                    if (pendingCategory != null && pendingCategory.categoryKind == categoryKind) {
                        pendingCategories.remove(i);
                    }
                }
            }
            hiddenGiftIds = null;
        }
    }

    public void parseGiftTypeConfig(String gifttype)
    {
        if(!TextUtils.isEmpty(gifttype))
        {
            try
            {
                JSONArray jsonArray = new JSONArray(gifttype);
                if(jsonArray != null && jsonArray.length() > 0)
                {
                    // Positions map to type fields: 0 all, 1 free, 2 luxury, 3 stock, 4 noble, 5
                    // VIP, 6 rich, 7 custom. Entries past index 7 are ignored, and a shorter array
                    // keeps the remaining defaults; for example, "[-1,0,11]" sets only typeAll,
                    // typeFree and typeLuxury.
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        int typeValue = jsonArray.getInt(i);
                        if (i == 0)
                        {// 全部
                            typeAll = typeValue;
                        }
                        else if (i == 1)
                        {// 普通
                            typeFree = typeValue;
                        }
                        else if (i == 2)
                        {// 豪华
                            typeLuxury = typeValue;
                        }
                        else if	(i == 3)
                        {// 套装
                            typeStock = typeValue;
                        }
                        else if (i == 4)
                        {// 贵族
                            typeNoble = typeValue;
                        }
                        else if (i == 5)
                        {// VIP
                            typeVip = typeValue;
                        }
                        else if (i == 6)
                        {// 富豪
                            typeRich = typeValue;
                        }
                        else if (i==7)
                        {//自定义礼物
                            typeCustom = typeValue;
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                // Malformed JSON throws before any field changes. A non-integer element stops the
                // loop with the earlier positions already written.
                e.printStackTrace();
            }

        }
    }

    public void release() {
        Logger.verbose(TAG, ">>>>>>>release");
        // Clears categories and records under the lock; the gift cache keeps its entries.
        synchronized (lock) {
            clearAll();
            if (giftCache != null) {
            }
        }
    }

    public void clearAll()
    {
        // Does not take the lock itself; release calls it while holding it. Each category is
        // recycled before the list is emptied, and the gift cache, URL fields, string map and
        // listener stay as they are.
        for(GiftCategory gc : categories)
        {
            if (gc != null) {
                gc.recycle();
            }
        }
        categories.clear();
        if(pendingCategories != null)
            pendingCategories.clear();
        hiddenGiftIds = null;
        if(unlockGifts != null)
            unlockGifts.clear();
        if(richLevelGifts != null)
            richLevelGifts.clear();
    }

    /**
     * Plain record stored by addPendingCategory and replayed by ensureStockCategory;
     * removeCategoriesOfType matches on its categoryKind.
     */
    class PendingCategory
    {
        int categoryId;
        String categoryName;
        int categoryKind;
        int categoryType;
    }
}
