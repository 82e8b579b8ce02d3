/*
 * Serializable pair of a gift id held as a string and its icon code, set by direct field access
 * with no logic.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 一个礼物对应的图标规则
 */
@Keep
public class GiftIconInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 对应礼物id
     */
    public String android;
    /**
     * 礼物图标icon , 如下
     * 0 目前大多数礼物没有图标，需要清理到不显示的状态
     * 1 顶部条飘、礼物面板左上角显示飘
     * 2 顶部条飘、礼物面板左上角显示珍品
     * 3 顶部条飘、礼物面板左上角显示幸运
     */
    public int icon;
}
