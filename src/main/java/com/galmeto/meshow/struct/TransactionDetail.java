/*
 * One money transaction held as public fields, with int constants for the transactionType and
 * status codes.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

@Keep
public class TransactionDetail {
    public int transactionType;
    public static final int TYPE_PAYMENT = 1;//收款
    public static final int TYPE_WITHDRAW = 2;//提现
    public static final int TPYE_REFUND = 3;//退款

    public String transactionDesc;
    public long date;
    public long money;
    public int change;
    /**
     * Meant to match the status constants 0 to 2 below, but nothing here checks that only those
     * values are stored.
     */
    public int status;
    public static final int STATUS_APPLYING = 0;//未支付或提现申请中
    public static final int STATUS_ALREADY_PAID = 1;//已支付过或已提现
    public static final int STATUS_WITHDRAWAL_FAILED = 2;//提现失败
}
