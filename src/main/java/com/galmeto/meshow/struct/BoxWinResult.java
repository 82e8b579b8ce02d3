package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 盲盒获取资产的 值类
 */
@Keep
public class BoxWinResult {
    /**
     * 盲盒名字
     */
    public String giftName;

    /**
     * 礼物列表
     */
    public List<BoxWinGiftItem> giftList;
}
