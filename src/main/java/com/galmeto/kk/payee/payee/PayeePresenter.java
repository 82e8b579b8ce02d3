/*
 * Loads the two pieces of info the payee screen needs as two queued requests in sequence:
 * verification info first, then bank card info, and reports both together to the view. The bank
 * card request is added only from inside the successful verification callback. A failed response
 * at either step calls showError instead, so showInfo never runs with only one result.
 */
package com.galmeto.kk.payee.payee;

import com.galmeto.kk.http.GetUserVerifyInfoRequest;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.sns.req.BindBankCardRequest;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

public class PayeePresenter extends MvpPresenter<PayeeView>{

    /**
     * Holds the verification result between the two callbacks so loadBankCardInfo can hand it to
     * showInfo.
     */
    private UserVerifyInfo verifyInfo;

    void loadVerifyInfo() {
        TaskQueue.getInstance().add(new GetUserVerifyInfoRequest(CommonUtil.getAppContext(), new ResultCallback<GenericParser<UserVerifyInfo>>() {
            @Override
            public void onResult(GenericParser<UserVerifyInfo> parser) throws Exception {

                if(parser.isSuccess()) {
                    verifyInfo = parser.getData();
                    loadBankCardInfo();
                }
                else{
                    getView().showError();
                }
            }
        }));
    }

    private void loadBankCardInfo() {
        TaskQueue.getInstance().add(new BindBankCardRequest(CommonUtil.getAppContext(), new ResultCallback<GenericParser<UserBindBankCardInfo>>() {
            @Override
            public void onResult(GenericParser<UserBindBankCardInfo> parser) throws Exception {

                if(parser.isSuccess()) {
                    getView().showInfo(verifyInfo, parser.getData());
                }
                else{
                    getView().showError();
                }
            }
        }));
    }

}
