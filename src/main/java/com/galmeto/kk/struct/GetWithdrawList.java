/*
 * Withdrawal list response with a count and entries of the nested WithdrawListBean. Only the
 * entries are Serializable, not the outer class.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class GetWithdrawList {
    public int count;
    public ArrayList<WithdrawListBean> withdrawList;


    @Keep
    public static class WithdrawListBean implements Serializable {
        public long withdrawId;
        public String withdrawAccount;
        public long applyTime;
        public String withdrawType;
        public long withdrawAmount;
        public int withdrawStatus;
    }
}
