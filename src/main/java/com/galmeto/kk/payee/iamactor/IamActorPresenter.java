/*
 * Fetches the data behind the actor screen by adding one request per topic to the shared
 * TaskQueue, then forwards each parsed result to the attached IamActorView. Withdrawal, bank-card
 * and verification loads report failures through onLoadError with the parser's code, while poster
 * and bonus-badge loads ignore failures. The loads are independent, so the view receives results
 * in whatever order the responses complete.
 */
package com.galmeto.kk.payee.iamactor;

import com.galmeto.kk.http.GetActorWithdrawInfoRequest;
import com.galmeto.kk.http.GetUserVerifyInfoRequest;
import com.galmeto.kk.struct.ActorWithdrawInfo;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.BindBankCardRequest;
import com.galmeto.meshow.room.sns.req.GetConfigReq;
import com.galmeto.meshow.room.sns.req.UserPostersReq;
import com.galmeto.meshow.room.struct.Poster;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;
import com.galmeto.meshow.room.struct.UserPosters;

public class IamActorPresenter extends MvpPresenter<IamActorView> {

    /**
     * 加载提现信息
     */
    public void loadWithdrawInfo() {
        TaskQueue.getInstance().add(new GetActorWithdrawInfoRequest(getContext(), new ResultCallback<GenericParser<ActorWithdrawInfo>>() {
            @Override
            public void onResult(GenericParser<ActorWithdrawInfo> parser) throws Exception {
                // A successful parse can still carry null data, which showWithdrawInfo ignores.
                if (parser.isSuccess()) {
                    getView().showWithdrawInfo(parser.getData());
                } else {
                    getView().onLoadError(parser.getCode(),true);
                }
            }
        }));
    }

    /**
     * 加载绑定银行卡信息
     */
    public void loadBankCardInfo() {
        // 查询是否已经绑定银行卡
        TaskQueue.getInstance().add(new BindBankCardRequest(getContext(), new ResultCallback<GenericParser<UserBindBankCardInfo>>() {
            @Override
            public void onResult(GenericParser<UserBindBankCardInfo> parser) throws Exception {
                if (parser.isSuccess()) {
                    getView().showBankCardInfo(parser.getData());
                } else {
                    getView().onLoadError(parser.getCode(), true);
                }
            }
        }));
    }

    public void loadPosterState() {
        TaskQueue.getInstance().add(new UserPostersReq(getContext(), new ResultCallback<GenericParser<UserPosters>>() {
            @Override
            public void onResult(GenericParser<UserPosters> userPostersGenericParser) throws Exception {
                if (userPostersGenericParser.isSuccess()) {
                    //检查任务状态
                    UserPosters userPosters = userPostersGenericParser.getData();
                    // A missing response body or poster list leaves the fail indicator in its
                    // current state.
                    if (userPosters == null || userPosters.posterList == null) {
                        return;
                    }
                    boolean isPostNotPass = false;
                    // Stops at the first poster whose state is POSTER_CHECK_FAILED, since one
                    // failed poster is enough.
                    for(Poster poster : userPosters.posterList){
                        if(poster.state == Poster.POSTER_CHECK_FAILED){
                            isPostNotPass = true;
                            break;
                        }
                    }

                    // The fail indicator is shown only when the pending-reset setting is on;
                    // otherwise it is forced hidden even if a poster failed.
                    if (AppSettings.getInstance().getPendingReset()) {
                        getView().setPostApplyFailVisible(isPostNotPass);
                    }else {
                        getView().setPostApplyFailVisible(false);
                    }
                }
            }
        }));
    }

    /**
     * 加载用户认证信息
     */
    public void loadVerifyInfo() {
        TaskQueue.getInstance().add(new GetUserVerifyInfoRequest(getContext(), new ResultCallback<GenericParser<UserVerifyInfo>>() {
            @Override
            public void onResult(GenericParser<UserVerifyInfo> parser) throws Exception {
                if (parser.isSuccess()) {
                    getView().showVerifyInfo(parser.getData());
                } else {
                    getView().onLoadError(parser.getCode(), true);
                }
            }
        }));
    }

    public void setPosterStatus(boolean agree){

    }

    public void loadBonusRedState() {
        // A failed config request leaves the badge unchanged; on success, the badge's visibility
        // follows isRedPoint.
        TaskQueue.getInstance().add(new GetConfigReq(getContext(), result -> {
            if (result.isSuccess()) {
                getView().setBonusRedVisible(result.isRedPoint());
            }
        }));
    }
}
