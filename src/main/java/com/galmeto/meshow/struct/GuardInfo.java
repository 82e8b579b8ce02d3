/*
 * Gson-mapped guard data with numeric level constants and plain accessors. The two icon URLs
 * arrive in a nested object. Flat getters read it and return null when it is absent; setters
 * create it on demand. The price list starts empty and is filled from the JSON key "priceList".
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GuardInfo {
    /**bronze*/
    public static final int GUARD_BRONZE = 1;
    /**silver*/
    public static final int GUARD_SILVER = 2;
    /**
     * Levels 3 to 6 continue the numbering after GUARD_SILVER.
     */
    public static final int GUARD_XUANWU = 3;
    public static final int GUARD_ZHUQUE = 4;
    public static final int GUARD_BAIHU = 5;
    public static final int GUARD_QINGLONG = 6;
    private int guardId;
    private String guardName;
    private GuardIcon guardIcon;
    private int guardLevel;
    private int guardCarId;

    private long guardExpireTime;
    @SerializedName("priceList")
    private List<GuardPriceInfo> guardPriceList;
    private String guardYearIcon;
    private String guardPhoneIcon;
    private String guardYearPhoneIcon;
    /**
     * Filled from the JSON key "priceList"; setGuardPriceList replaces the list as given.
     */
    private long guardLeftTime;//guard剩余时间，秒
    private int goldGuardLevel;
    private String goldGuardName;
    private String goldGuardPhoneIcon;
    private long consumeCount;//下一级别还需要消费的金额

    public GuardInfo() {
        // Gson runs a no-argument constructor when one exists, so an absent "priceList" key leaves
        // this list empty rather than null.
        guardPriceList = new ArrayList<GuardPriceInfo>();
    }

    public int getGuardId() {
        return guardId;
    }

    public void setGuardId(int guardId) {
        this.guardId = guardId;
    }

    public String getGuardName() {
        return guardName;
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }

    public String getGuardSmallIcon() {
        // The small icon comes from the "phone" key of the icon object, and the large icon from
        // "web".
        return guardIcon == null ? null : guardIcon.guardSmallIcon;
    }

    public void setGuardSmallIcon(String guardSmallIcon) {
        // Creating the holder on demand means that setting one icon leaves the other null.
        if (guardIcon == null) {
            guardIcon = new GuardIcon();
        }
        guardIcon.guardSmallIcon = guardSmallIcon;
    }

    public String getGuardLargeIcon() {
        return guardIcon == null ? null : guardIcon.guardLargeIcon;
    }

    public void setGuardLargeIcon(String guardLargeIcon) {
        if (guardIcon == null) {
            guardIcon = new GuardIcon();
        }
        guardIcon.guardLargeIcon = guardLargeIcon;
    }

    public int getGuardCarId() {
        return guardCarId;
    }

    public void setGuardCarId(int guardCarId) {
        this.guardCarId = guardCarId;
    }

    public List<GuardPriceInfo> getGuardPriceList() {
        return guardPriceList;
    }

    public void setGuardPriceList(List<GuardPriceInfo> guardPriceList) {
        this.guardPriceList = guardPriceList;
    }

    public long getGuardExpireTime() {
        return guardExpireTime;
    }

    public void setGuardExpireTime(long guardExpireTime) {
        this.guardExpireTime = guardExpireTime;
    }

    public String getGuardYearIcon() {
        return guardYearIcon;
    }

    public void setGuardYearIcon(String guardYearIcon) {
        this.guardYearIcon = guardYearIcon;
    }

    public String getGuardPhoneIcon() {
        return guardPhoneIcon;
    }

    public void setGuardPhoneIcon(String guardPhoneIcon) {
        this.guardPhoneIcon = guardPhoneIcon;
    }

    public String getGuardYearPhoneIcon() {
        return guardYearPhoneIcon;
    }

    public void setGuardYearPhoneIcon(String guardYearPhoneIcon) {
        this.guardYearPhoneIcon = guardYearPhoneIcon;
    }

    public long getGuardLeftTime() {
        return guardLeftTime;
    }

    public void setGuardLeftTime(long guardLeftTime) {
        this.guardLeftTime = guardLeftTime;
    }

    public int getGoldGuardLevel() {
        return goldGuardLevel;
    }

    public void setGoldGuardLevel(int goldGuardLevel) {
        this.goldGuardLevel = goldGuardLevel;
    }

    public String getGoldGuardName() {
        return goldGuardName;
    }

    public void setGoldGuardName(String goldGuardName) {
        this.goldGuardName = goldGuardName;
    }

    public String getGoldGuardPhoneIcon() {
        return goldGuardPhoneIcon;
    }

    public void setGoldGuardPhoneIcon(String goldGuardPhoneIcon) {
        this.goldGuardPhoneIcon = goldGuardPhoneIcon;
    }

    public long getConsumeCount() {
        return consumeCount;
    }

    public void setConsumeCount(long consumeCount) {
        this.consumeCount = consumeCount;
    }

    @Keep
    private static class GuardIcon {
        /**
         * Both fields stay null until they are parsed or set.
         */
        @SerializedName("web")
        public String guardLargeIcon;
        @SerializedName("phone")
        public String guardSmallIcon;
    }
}
