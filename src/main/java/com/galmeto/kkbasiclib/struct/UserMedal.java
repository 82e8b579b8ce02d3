/*
 * Holds one medal owned by a user as a plain serializable bean with private fields and accessors.
 * Several accessors are second names for the same field: getLevel reads position, getLeftTime
 * reads expireTime, getLightState reads popularity, getType reads medalType, getMedalName reads
 * name and getThumbUrl reads smallIconUrl. Both getMedalState and getState read medalStatus, so
 * setting one field changes what each of its aliases returns. findByType searches a list of medals
 * by medalType.
 */
package com.galmeto.kkbasiclib.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class UserMedal implements Serializable {
    /**
     * Fixed stream version id; keep it when fields change compatibly so that earlier serialized
     * medals still load.
     */
    private static final long serialVersionUID = -5759456813541827707L;

    private long medalId;// (用户拥有多个该勋章(合成比率为1, 该字段有效)时使用)
    private String name;// 勋章名称,
    private int medalType;// 勋章类型/ID
    private int medalStatus;// 勋章状态(1. 限时勋章 2. 低保状态 3. 合成比率为1的状态)
    private long expireTime;// 限时勋章有效时间
    private String iconUrl;// 勋章图标地址(对于合成勋章是碎片地址)
    private String smallIconUrl;// 勋章图标地址(对于合成勋章是碎片地址)
    private String description;// 勋章描述
    private int position;
    private int rank;// 拥有该合成勋章的用户数, 合成勋章下拥有该字段
    private int sortOrder;
    private int popularity;
    private int count;//合成比率(1:无该属性代表普通勋章)

    public long getMedalId() {
        return medalId;
    }

    public void setMedalId(long medalId) {
        this.medalId = medalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMedalType() {
        return medalType;
    }

    public void setMedalType(int medalType) {
        this.medalType = medalType;
    }

    public int getMedalStatus() {
        return medalStatus;
    }

    public void setMedalStatus(int medalStatus) {
        this.medalStatus = medalStatus;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
    }

    /**
     * description has no plain getter and is read back only through getMedalDesc.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    /**
     * 勋章等级（解析时存入 position）
     */
    public int getLevel() {
        // Returns position, so the level is only right if the parser stored it there through
        // setPosition.
        return position;
    }

    public int getType() {
        return medalType;
    }

    public String getMedalName() {
        return name;
    }

    public String getMedalDesc() {
        return description;
    }

    public int getMedalState() {
        return medalStatus;
    }

    public int getState() {
        return medalStatus;
    }

    /**
     * 限时勋章剩余时间（解析时存入 expireTime）
     */
    public long getLeftTime() {
        return expireTime;
    }

    /**
     * 点亮状态（解析时存入 popularity）
     */
    public int getLightState() {
        return popularity;
    }

    public String getThumbUrl() {
        return smallIconUrl;
    }

    public static UserMedal findByType(ArrayList<UserMedal> medalList, int type) {
        // A null list returns null without iterating, the same result as a list with no match.
        if (medalList != null) {
            for (int i = 0; i < medalList.size(); i++) {
                // Linear scan from index 0, so with duplicate types the earliest entry wins: for
                // types [3, 5, 3] and type 3 it returns the element at index 0.
                if (medalList.get(i).getMedalType() == type) {
                    return medalList.get(i);
                }
            }
            return null;
        }

        return null;
    }
}
