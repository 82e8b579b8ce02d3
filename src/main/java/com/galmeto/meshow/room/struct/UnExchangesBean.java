/*
 * Message bean for one caught doll that has not yet been exchanged: record id, doll name, exchange
 * count, picture url and catch time. All fields are private and are reached through getters and
 * setters that each read or overwrite one field.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.meshow.struct.BaseMsgBean;

/**
 * content : 未兑换的娃娃
 * dollName : 邪恶猫
 * exchangeNum : 13
 * pictureUrl : img/player1.png
 */

public class UnExchangesBean extends BaseMsgBean{

    private long catchDollRecordId;
    private String dollName;
    private int exchangeNum;
    private String pictureUrl;
    private long  catchTime;

    public long getCatchDollRecordId() {
        return catchDollRecordId;
    }

    public void setCatchDollRecordId(long catchDollRecordId) {
        this.catchDollRecordId = catchDollRecordId;
    }

    public String getDollName() {
        return dollName;
    }

    public void setDollName(String dollName) {
        this.dollName = dollName;
    }

    public int getExchangeNum() {
        return exchangeNum;
    }

    public void setExchangeNum(int exchangeNum) {
        this.exchangeNum = exchangeNum;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public long getCatchTime() {
        return catchTime;
    }

    public void setCatchTime(long catchTime) {
        this.catchTime = catchTime;
    }
}
