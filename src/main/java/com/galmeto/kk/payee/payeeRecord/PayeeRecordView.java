/*
 * Callbacks for a loaded page of withdrawal records with the total and the append flag, or an
 * error code.
 */
package com.galmeto.kk.payee.payeeRecord;

import com.galmeto.kk.struct.GetWithdrawList;
import com.galmeto.kkcommon.mvp.MvpView;

import java.util.ArrayList;

public interface PayeeRecordView extends MvpView{
    void showRecords(ArrayList<GetWithdrawList.WithdrawListBean> withdrawList, int total, boolean more);
    void showError(long errorCode);
}
