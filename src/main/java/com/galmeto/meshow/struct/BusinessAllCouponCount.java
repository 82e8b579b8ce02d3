package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

/**
 *
 * 运营活动类型 获取优惠券列表
 */
@Keep
public class BusinessAllCouponCount {
    /**
     *待领取 未到领取开始时间
     */
    public int beReceiveCount;

    /**
     *已失效 没有被用户领取的 优惠券活动id 已结束的优惠券活动id 没有结束就是领完了
     */
    public int expiredCount;

    /**
     *待使用 对应包括一个未使用和充值中的
     */
    public int receivedCount;

    /**
     * 可领取
     */
    public int receivingCount;
}
