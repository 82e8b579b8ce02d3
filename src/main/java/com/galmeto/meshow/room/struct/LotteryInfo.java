/*
 * Holds a single public string field and has no behaviour.
 */
package com.galmeto.meshow.room.struct;

/**
 * 抽奖活动信息：banner页地址
 */
public class LotteryInfo {
    public String lotteryBannerUrl;
}
