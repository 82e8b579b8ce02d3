/*
 * Gift list data layered on UserBean. Its room-style getters read inherited user fields: the three
 * id getters return getUserId, getType returns getUserType and getCategory returns getRoomType.
 * copy and clone both go through copyGiftListInfo.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.room.gift.Gift;

import java.util.ArrayList;

public class GiftListInfo extends UserBean implements Cloneable {

    private static final long serialVersionUID = 5707193782742671533L;
    public String name;
    public String desc;
    public String iconUrl;
    public String bannerUrl;
    public String tag;
    public long totalPrice;
    public int count;

    public ArrayList<Gift> gifts;
    /**
     * Starts at -1 until a page is assigned.
     */
    public int pageIndex = -1;
    public String thumbUrl;

    @Override
    public UserBean copy() {
        return copyGiftListInfo();
    }

    public GiftListInfo copyGiftListInfo() {
        // The cast holds only if UserBean.copy returns an object of this runtime class.
        return (GiftListInfo) super.copy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Does not call Object.clone, so CloneNotSupportedException is never thrown from here.
        return copyGiftListInfo();
    }

    /**
     * The room name is kept in name.
     */
    public String getRoomName() {
        return name;
    }

    public long getAnchorId() {
        return getUserId();
    }

    public long getOwnerId() {
        return getUserId();
    }

    public long getId() {
        return getUserId();
    }

    public int getType() {
        return getUserType();
    }

    public int getCategory() {
        return getRoomType();
    }

    public GiftListInfo getGiftListInfo() {
        return this;
    }

    /**
     * The room value is the room's total consumption, kept in totalPrice.
     */
    public void setRoomValue(int roomValue) {
        // The int argument widens to long when stored.
        this.totalPrice = roomValue;
    }
}
