/*
 * Message bean carrying a list of sub-shop ids as Long values. Its getter and setter pass the list
 * reference through unchanged.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.meshow.struct.BaseMsgBean;

import java.util.List;

public class SubShopIdsBean extends BaseMsgBean {

    private List<Long> subShopIds;

    public List<Long> getSubShopIds() {
        return subShopIds;
    }

    public void setSubShopIds(List<Long> subShopIds) {
        this.subShopIds = subShopIds;
    }
}
