/*
 * A category holding a list of gifts; categories sort ascending by order and are equal by id. The
 * list is changed in place by the add, replace, clear and stock methods, and updateStock and
 * hasStock change or report only StockGift entries matched by id. recycle clears and nulls the
 * list, so afterwards getGifts returns null and methods that touch the list throw
 * NullPointerException.
 */
package com.galmeto.kkcommon.room.gift;

import java.util.ArrayList;

/**
 * 礼物分类
 */
public class GiftCategory implements Comparable {

    protected int id;

    protected String name;

    protected int order;

    protected ArrayList<Gift> gifts = new ArrayList<>();

    @Override
    public int compareTo(Object another) {
        return compareByOrder((GiftCategory) another);
    }

    public GiftCategory() {
        gifts = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "GiftCategory[id=" + this.id + ",categoryName=" + this.name + ",giftSize=" + gifts.size()
                +"]";
    }

    /**
     * @return 分类ID
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return 分类名称
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 分类中礼物
     */
    public ArrayList<Gift> getGifts() {
        // Returns the live list, not a copy, so caller changes alter the category.
        return gifts;
    }

    /**
     * @return 分类顺序
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * 分类中增加礼物
     * @param gift 要增加的礼物
     */
    public void addGift(Gift gift){
        gifts.add(gift);
    }

    /**
     * Copies into the existing list so references from getGifts stay valid. Passing that same list
     * clears it before the copy and leaves the category empty.
     */
    public void replaceGifts(ArrayList<Gift> gifts){
        this.gifts.clear();
        this.gifts.addAll(gifts);
    }

    public void clearGifts(){
        gifts.clear();
    }

    /**
     * 更新库存礼物
     * @param giftId 礼物ID
     * @param giftCount 库存数量
     * @param noValid 无效数量
     * @param unit 单位,为null时不修改
     */
    public void updateStock(int giftId,long giftCount,int noValid,String unit){
        // contains uses Gift.equals, which matches only StockGift entries with the same id, and a
        // new entry is appended only when giftCount is positive. The backward scan then stops at
        // the last entry with that id. A non-activity stock gift with giftCount <= 0 is removed;
        // otherwise count, invalid count and a non-null unit are set. Example: unknown id 7 with
        // count 0 adds and removes nothing.
        StockGift gift=new StockGift();
        gift.setId(giftId);
        gift.setGiftCount(giftCount);
        gift.setUnit(unit);
        gift.setUnvalidCount(noValid);
        if(!gifts.contains(gift) && giftCount>0){
            gifts.add(gift);
        }

        for(int i=gifts.size()-1;i>=0;i--){
            Gift current=gifts.get(i);
            if(current.getId()==giftId ) {
                if(current instanceof StockGift) {
                    if (!((StockGift) current).isActivityGift() && giftCount <= 0) {
                        gifts.remove(i);
                    } else {
                        ((StockGift) current).setGiftCount(giftCount);
                        ((StockGift) current).setUnvalidCount(noValid);
                        if (unit != null) {
                            current.setUnit(unit);
                        }
                    }
                }
                // break stops at the last matching entry even when it is not a StockGift, leaving
                // it untouched.
                break;
            }
        }
    }

    /**
     * Returns false when no StockGift has the id; only the first match counts.
     */
    public boolean hasStock(int giftId){
        for(int i = 0; i< gifts.size(); i++){
            Gift gift= gifts.get(i);
            if(gift instanceof StockGift ) {
                StockGift stockGift = ((StockGift) gift);
                if (stockGift.getId() == giftId) {
                    return stockGift.getGiftCount() > 0;
                }
            }
        }
        return false;
    }

    public void recycle() {
        name = null;
        if(gifts != null){
            gifts.clear();
        }
        gifts = null;
        order = 1;
    }

    public int compareByOrder(GiftCategory another) {
        return Integer.compare(this.order, another.getOrder());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof GiftCategory) && ((GiftCategory) o).getId() == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
