/*
 * Queues one withdrawal-list request per call and forwards the result to the view. The more flag
 * is not sent to the server; the callback keeps it and passes it back so the view knows whether to
 * append or replace. The response count serves as the total.
 */
package com.galmeto.kk.payee.payeeRecord;

import com.galmeto.kk.http.GetWithdrawListRequest;
import com.galmeto.kk.struct.GetWithdrawList;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;

public class PayeeRecordPresenter extends MvpPresenter<PayeeRecordView> {

    public void loadRecords(int page, int pageSize, final boolean more) {
        TaskQueue.getInstance().add(new GetWithdrawListRequest(this.getContext(), new ResultCallback<GenericParser<GetWithdrawList>>() {
            @Override
            public void onResult(GenericParser<GetWithdrawList> parser) throws Exception {
                if (parser.isSuccess()) {
                    getView().showRecords(parser.getData().withdrawList, parser.getData().count, more);
                } else {
                    getView().showError(parser.getCode());
                }
            }
        }, page, pageSize));
    }
}
