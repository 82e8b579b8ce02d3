/*
 * Message bean holding a count and a list of sub-shop user entries. Each entry gives a user id,
 * nickname, portrait, rich level and gender. The count is a separate field set on its own, not
 * derived from the list size, so callers must set both.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.meshow.struct.BaseMsgBean;

import java.util.List;

public class SubShopInfosBean extends BaseMsgBean {

    private int count;

    private List<SubShopInfoBean> subShopInfos;

    public List<SubShopInfoBean> getSubShopInfos() {
        return subShopInfos;
    }

    public void setSubShopInfos(List<SubShopInfoBean> subShopInfos) {
        this.subShopInfos = subShopInfos;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * SubShopInfoBean is an inner (non-static) class. Each instance therefore holds a reference to
     * an enclosing SubShopInfosBean, and creating one directly needs an outer instance, as in
     * outer.new SubShopInfoBean().
     */
    public class SubShopInfoBean extends BaseMsgBean{
        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public int getRichLevel() {
            return richLevel;
        }

        public void setRichLevel(int richLevel) {
            this.richLevel = richLevel;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        private long userId;
        private String nickname;
        private String portrait;
        private int richLevel;
        private int gender;
    }
}
