/*
 * Holds the details of one wish gift and is serializable: its id, name, price, total count, times
 * wished, the actor id and nickname, the user's wish id, an icon object and the stock. Every field
 * is private and reached only through plain getters and setters, none of which check or change
 * values. toString builds a readable line for logging.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import com.galmeto.meshow.struct.WishDetailBean.WishGoodsIconBean;

import java.io.Serializable;

/**
 * 愿望礼物详情
 */
@Keep
public class WishGoodsDetailsBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed instances readable across builds, as long as
     * field changes stay compatible.
     */
    private static final long serialVersionUID = -9065645186581189940L;

    /**
     * The ids, price and counts are ints, while actorId is a long.
     */
    private int wishGoodsId;
    private String wishGoodsName;
    private int wishGoodsPrice;
    /**
     * 愿望礼物总数
     */
    private int goodsCount;
    /**
     * 已许愿次数
     */
    private int wishCount;
    /**
     * 主播id
     */
    private long actorId;
    /**
     * 昵称
     */
    private String nickname;

    /**
     * 用户许愿礼物ID
     */
    private int userWishGoodsId;

    /**
     * 许愿礼物图标
     */
    private WishGoodsIconBean wishGoodsIcon;

    /**
     * 库存数量
     */
    private int stockNum;

    public int getWishGoodsId() {
        return wishGoodsId;
    }

    public void setWishGoodsId(int wishGoodsId) {
        this.wishGoodsId = wishGoodsId;
    }

    public String getWishGoodsName() {
        return wishGoodsName;
    }

    public void setWishGoodsName(String wishGoodsName) {
        this.wishGoodsName = wishGoodsName;
    }

    public int getWishGoodsPrice() {
        return wishGoodsPrice;
    }

    public void setWishGoodsPrice(int wishGoodsPrice) {
        this.wishGoodsPrice = wishGoodsPrice;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getWishCount() {
        return wishCount;
    }

    public void setWishCount(int wishCount) {
        this.wishCount = wishCount;
    }

    public WishGoodsIconBean getWishGoodsIcon() {
        // Returns the held icon reference itself; changes made through it show up in this bean.
        return wishGoodsIcon;
    }

    public void setWishGoodsIcon(WishGoodsIconBean wishGoodsIcon) {
        this.wishGoodsIcon = wishGoodsIcon;
    }

    public long getActorId() {
        return actorId;
    }

    public void setActorId(long actorId) {
        this.actorId = actorId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUserWishGoodsId() {
        return userWishGoodsId;
    }

    public void setUserWishGoodsId(int userWishGoodsId) {
        this.userWishGoodsId = userWishGoodsId;
    }

    public int getStockNum() {
        return stockNum;
    }

    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    @Override
    public String toString() {
        // Lists every field except stockNum, and prints the icon through that object's own
        // toString.
        return "WishGoodsDetailsBean{" +
                "wishGoodsId=" + wishGoodsId +
                ", wishGoodsName='" + wishGoodsName + '\'' +
                ", wishGoodsPrice=" + wishGoodsPrice +
                ", goodsCount=" + goodsCount +
                ", wishCount=" + wishCount +
                ", actorId=" + actorId +
                ", nickname='" + nickname + '\'' +
                ", userWishGoodsId=" + userWishGoodsId +
                ", wishGoodsIcon=" + wishGoodsIcon +
                '}';
    }
}
