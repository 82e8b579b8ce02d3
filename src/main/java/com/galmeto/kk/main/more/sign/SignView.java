/*
 * Declares the callbacks ContractPresenter uses to deliver contract lists, certificates and sign
 * results to the screen.
 */
package com.galmeto.kk.main.more.sign;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.SignCertificateBean;
import com.galmeto.meshow.struct.SignListBean;

import java.util.List;

public interface SignView extends MvpView {
    /**
     * Also receives the error code when the contract list fails to load.
     */
    void showSignDate(long date);
    void showCertificate(SignCertificateBean contractBean);
    void showContracts(List<SignListBean.ContractListBean> beanList);
    void onCertificateError();
    void onSignSuccess();
    void onSignError();
}
