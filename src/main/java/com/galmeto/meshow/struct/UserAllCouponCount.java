/*
 * Three coupon counts by state: unused, used and expired.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

@Keep
public class UserAllCouponCount {
    public int unusedCount;
    public int haveBeenUsedCount;
    public int haveExpiredCount;
}
