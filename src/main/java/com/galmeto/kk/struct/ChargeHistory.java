/*
 * One recharge record with public fields for times, order id, amounts, payment mode, state,
 * description and error code.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

@Keep
public class ChargeHistory {
    public long rechargeTime;  // 充值提交的时间
    public long affirmTime;  // 充值确认的时间
    public String orderId;  // 充值订单号
    public double amount;  // 充值人民币
    public long miMoney;  // 充值酷币
    public int paymentMode;  // 充值方式id
    public int state;
    public String modeDesc;
    public String errcode;
}
