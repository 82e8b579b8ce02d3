/*
 * Serializable holder for the whole gift catalogue: a version number, resource URL parts, the gift
 * list, icon entries and a tag code, with plain getters and setters. @Keep stops code shrinking
 * from removing or renaming the class and its members.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class AllGiftAboutInfo implements Serializable {
    /**
     * Changing this value makes copies serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int giftVersion;
    private AllGiftListResourceURL giftListResourceURL;
    private ArrayList<Gift> giftList;
    private ArrayList<GiftIconInfo> iconUrl;
    private int TagCode;

    public int getGiftVersion() {
        return giftVersion;
    }

    public void setGiftVersion(int giftVersion) {
        this.giftVersion = giftVersion;
    }

    public AllGiftListResourceURL getGiftListResourceURL() {
        return giftListResourceURL;
    }

    public void setGiftListResourceURL(AllGiftListResourceURL giftListResourceURL) {
        this.giftListResourceURL = giftListResourceURL;
    }

    public ArrayList<Gift> getGiftList() {
        return giftList;
    }

    public void setGiftList(ArrayList<Gift> giftList) {
        this.giftList = giftList;
    }

    public ArrayList<GiftIconInfo> getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(ArrayList<GiftIconInfo> iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getTagCode() {
        return TagCode;
    }

    public void setTagCode(int tagCode) {
        TagCode = tagCode;
    }
}
