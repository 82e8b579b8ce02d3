/*
 * Holds one balloon of a balloon animation. Gson reads it, mapping balloonId onto id and colorType
 * onto color. Balloons are ordered by their index field.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * 气球动画
 *
 */

@Keep
public class BalloonAnim implements Comparable<BalloonAnim> {

    /**
     * 奖励类型，直接奖励贝壳
     */
    public static final int AWARD_BEAN = 1;

    /**
     * 奖励类型，暴击贝壳
     */
    public static final int AWARD_BEAN_CRIT = 2;

    /**
     * 奖励类型，红包
     */
    public static final int AWARD_RED_PACKET = 3;

    /**
     * 奖励类型，秀币
     */
    public static final int AWARD_XIUBI = 4;


    /**
     * 气球ID
     */
    @SerializedName(value = "balloonId")
    public String id;


    /**
     * 气球uuid
     */
    public String uuid;

    /***
     * 气球颜色
     */
    @SerializedName(value = "colorType")
    public int color;
    /**
     * 数量
     */
    public int wayNum;
    /**
     * 奖励类型
     */
    public int awardType;
    /**
     * 奖励数额
     */
    public int awardAmount;
    /**
     * 出场顺序
     */
    public int index;

    /**
     * 大小
     */
    public int scale;

    /**
     * 持续时间
     */
    public int duration;

    public float scale() {
        // scale is a percentage; 150 gives 1.5f.
        return (scale / 100F);
    }

    @Override
    public int compareTo(@NonNull BalloonAnim o) {
        // A higher index returns 1, an equal index 0 and a lower index -1, so sorting puts lower
        // indexes first; a null argument also returns -1.
        if (o != null) {
            if (index > o.index)
                return 1;
            if (index >= o.index)
                return 0;
        }

        return -1;
    }
}
