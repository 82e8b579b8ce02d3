/*
 * Loads sign contracts and certificates and creates a certificate on behalf of a SignView. Each
 * method builds a request whose lambda runs when the response arrives, then queues it on the
 * shared TaskQueue. On success the callback hands the data to the view; on failure it reports the
 * error.
 */
package com.galmeto.kk.main.more.contract;

import com.galmeto.kk.main.more.sign.SignView;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.meshow.room.sns.req.SignCertificateRequest;
import com.galmeto.meshow.room.sns.req.SignListRequest;
import com.galmeto.meshow.room.sns.req.CreateCertificateRequest;

public class ContractPresenter extends MvpPresenter<SignView> {

    public void loadContracts(final int pageNum, final int pageSize) {
        SignListRequest request = new SignListRequest(getContext(), pageNum, pageSize, (response) -> {
            if (response.isSuccess()) {
                getView().showContracts(response.getData().getContractList());
            } else {
                // On failure the error code, not a date, is passed to showSignDate.
                getView().showSignDate(response.getErrorCode());
            }
        });
        TaskQueue.getInstance().add(request);
    }

    public void loadCertificate() {
        SignCertificateRequest request = new SignCertificateRequest(getContext(), (response) -> {
            if (response.isSuccess()) {
                getView().showCertificate(response.getData());
            }else {
                getView().onCertificateError();
            }
        });
        TaskQueue.getInstance().add(request);
    }

    public void createCertificate() {
        CreateCertificateRequest request = new CreateCertificateRequest(getContext(), (response) -> {
            if (response.isSuccess()) {
                // Success only reports that signing went through; no response data reaches the
                // view.
                getView().onSignSuccess();
            } else {
                getView().onSignError();
            }
        });
        TaskQueue.getInstance().add(request);
    }
}
