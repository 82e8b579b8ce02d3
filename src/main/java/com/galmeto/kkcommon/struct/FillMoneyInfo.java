/*
 * Holds a maximum recharge count and an amount. Gson reads the amount from either showmoney or
 * showMoney.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class FillMoneyInfo {
    /***
     * 最大充值数
     */
    @SerializedName(value = "maxamount")
    public int maxAmount;

    /***
     * 充值金额
     */
    @SerializedName(value = "showmoney", alternate = "showMoney")
    public long money;

}
