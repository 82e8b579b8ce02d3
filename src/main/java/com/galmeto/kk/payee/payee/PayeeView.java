/*
 * Callbacks the payee presenter uses to deliver both loaded info objects together, or a single
 * failure.
 */
package com.galmeto.kk.payee.payee;

import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

public interface PayeeView extends MvpView{

    void showInfo(UserVerifyInfo userVerifyInfo, UserBindBankCardInfo userBindBankCardInfo);

    void showError();
}
