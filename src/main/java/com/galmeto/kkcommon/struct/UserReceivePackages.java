/*
 * Holds a user's list of packages, each a UserPackageInfo, and how many times the user has
 * recharged.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.payment.UserPackageInfo;

import java.util.ArrayList;

@Keep
public class UserReceivePackages {
    /**
     * 用户套餐数据
     */
    public ArrayList<UserPackageInfo> packageList;

    /***
     * 充值次数
     */
    public int rechargeTimes;

}
