package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

/**
 * 盲盒获取资产的 值类
 */
@Keep
public class BoxWinGiftItem {
    /**
     * 礼物id
     */
    public long giftId;
    /**
     * 礼物名字
     */
    public String giftName;
    /**
     * 礼物数量
     */
    public int giftCount;
    /**
     * 礼物价值
     */
    public long giftValue;
    /**
     * 礼物级别
     */
    public int level;
    /**
     * 礼物单位 个|天  （获取的资产是 个 会员礼物是 天）
     */
    public String giftUnit;
}
