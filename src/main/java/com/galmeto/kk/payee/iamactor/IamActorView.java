/*
 * Callbacks through which IamActorPresenter hands loaded withdrawal, verification, bank-card,
 * poster and badge state, or a load error, to the actor screen that implements them.
 */
package com.galmeto.kk.payee.iamactor;

import com.galmeto.kk.struct.ActorWithdrawInfo;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

public interface IamActorView extends MvpView {
    void showWithdrawInfo(ActorWithdrawInfo data);
    void showVerifyInfo(UserVerifyInfo data);
    void showBankCardInfo(UserBindBankCardInfo bankCardInfo);
    void onLoadError(long errorType, boolean needCheckActivity);
    void setPostApplyFailVisible(boolean viewVisible) ;

    void setBonusRedVisible(boolean visible);
}
