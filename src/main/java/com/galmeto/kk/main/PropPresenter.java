/*
 * Presenter behind PropView that queues prop, asset, id and stealth requests on the shared
 * TaskQueue. Most methods attach an inline callback that checks isSuccess and then calls either a
 * PropView method or hideLoading. sendLuckProp and sendPropDetail pass no callback. Instead they
 * tag their parser with the Prop, and the presenter's own onResult reads that tag back by
 * getState. The presenter registers itself with RequestDispatcher between onStartRequest and
 * onStopRequest.
 */
package com.galmeto.kk.main;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.ExpireMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListResponse;
import com.galmeto.meshow.room.sns.req.CheckUserReq;
import com.galmeto.meshow.room.sns.req.IdTicketCountReq;
import com.galmeto.meshow.room.sns.req.VirtualPurchaseRequest;
import com.galmeto.meshow.room.sns.req.NullableIdRequest;
import com.galmeto.meshow.room.sns.req.SetLuckyIdRequest;
import com.galmeto.meshow.room.sns.req.PropListRequest;
import com.galmeto.meshow.room.sns.req.UserAssetInfoReq;
import com.galmeto.meshow.room.sns.req.UserAssetRequest;
import com.galmeto.meshow.room.sns.req.UserVirtualIdsReq;
import com.galmeto.meshow.room.sns.req.ViewNameCardReq;
import com.galmeto.meshow.room.struct.IdTicketCount;
import com.galmeto.meshow.room.struct.Prop;
import com.galmeto.meshow.room.struct.UserAssetInfo;
import com.galmeto.meshow.room.struct.UserVirtualIds;

public class PropPresenter extends MvpPresenter<PropView> implements ResultCallback {

    /**
     * Key returned by RequestDispatcher.register. onStopRequest needs it to unregister the same
     * registration, and it stays null until onStartRequest runs.
     */
    private String requestTag;

    @Override
    public void onStartRequest() {
        super.onStartRequest();
        requestTag = RequestDispatcher.getInstance().register(this);
    }

    @Override
    public void onStopRequest() {
        super.onStopRequest();
        RequestDispatcher.getInstance().unregister(requestTag);
    }

    public void loadUserInfo(long userId) {
        TaskQueue.getInstance().add(new ViewNameCardReq(context, userId, false, new ResultCallback<UserProfileParser>() {
            @Override
            public void onResult(UserProfileParser parser) throws Exception {
                // A failed name-card load only ends the loading state, while success passes
                // parser.user to showUserInfo.
                if (parser.isSuccess()) {
                    getView().showUserInfo(parser.user);
                } else {
                    getView().hideLoading();
                }
            }
        }));
    }

    public void loadPropHistory(long userId) {
        TaskQueue.getInstance().add(new PropListRequest(context, new ResultCallback<MedalListResponse>() {
            @Override
            public void onResult(MedalListResponse data) {
                // The response reaches the view without an isSuccess check, together with the
                // userId the request was made for.
                getView().showHistory(data, userId);
            }
        }, userId));
    }


    //id线获取个人资产信息 按页显示
    public void loadUserPropPage(long userId, int pageIndex, int pageSize) {
        TaskQueue.getInstance().add(new UserAssetRequest(context, userId, pageIndex, pageSize, new ResultCallback<GenericParser<UserAssetInfo>>() {
            @Override
            public void onResult(GenericParser<UserAssetInfo> data) throws Exception {
                // Only a successful, non-null result reaches the view. pageIndex and pageSize are
                // echoed back unchanged and propName is passed as the type argument. On failure
                // the view is not called at all.
                if (data.isSuccess()) {
                    UserAssetInfo info = data.getData();
                    if (info != null) {
                        getView().showPropList(info.userPropList, pageIndex, pageSize, info.propName);
                    }
                }
            }
        }));
    }

    //id线获取个人资产信息
    public void loadUserPropList(long userId) {
        TaskQueue.getInstance().add(new UserAssetInfoReq(getContext(), userId, new ResultCallback<GenericParser<UserAssetInfo>>() {
            @Override
            public void onResult(GenericParser<UserAssetInfo> data) throws Exception {
                // Unlike the paged load, a failure here calls hideLoading, while a success with
                // null data does nothing.
                if (data.isSuccess()) {
                    UserAssetInfo info = data.getData();
                    if(info!=null){
                        getView().showPropList(info.propList);
                    }
                } else {
                    getView().hideLoading();
                }
            }
        }));
    }

    //id查询/获取id票数量
    public void loadIdTicketCount(long userId) {
        TaskQueue.getInstance().add(new IdTicketCountReq(getContext(), userId, new ResultCallback<GenericParser<IdTicketCount>>() {
            @Override
            public void onResult(GenericParser<IdTicketCount> data) throws Exception {
                // The whole parser is handed to the view, not only getData().
                if (data.isSuccess()) {
                    getView().showTicketCount(data);
                } else {
                    getView().hideLoading();
                }
            }
        }));
    }

    //查询用户拥有的靓号和官靓
    public void loadUserVirtualIds(long userId) {
        TaskQueue.getInstance().add(new UserVirtualIdsReq(getContext(), userId, new ResultCallback<GenericParser<UserVirtualIds>>() {
            @Override
            public void onResult(GenericParser<UserVirtualIds> data) throws Exception {
                // As with the ticket count, the whole parser is handed over and a failure only
                // hides loading.
                if (data.isSuccess()) {
                    getView().showVirtualIds(data);
                } else {
                    getView().hideLoading();
                }
            }
        }));
    }

    public void sendRoomAction(final int action, final int data1, final int data2) {
        TaskQueue.getInstance().add(new VirtualPurchaseRequest(getContext(), action, data1, data2, new ResultCallback<ExpireMoneyParser>() {
            @Override
            public void onResult(ExpireMoneyParser data) throws Exception {
                // The view gets back the same action, data1 and data2 that were sent, alongside
                // the parser. On failure the view is not called.
                if (data.isSuccess()) {
                    getView().showRoomAction(action, data1, data2, data);
                }
            }
        }));
    }

    public void requestPropAction(final long userId) {
        TaskQueue.getInstance().add(new NullableIdRequest(getContext(), userId, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser data) throws Exception {
                // On success the view is told the id that was requested, which is captured from
                // the argument rather than read from the response.
                if (data.isSuccess()) {
                    getView().showUserId(userId);
                }
            }
        }));
    }


    public void sendLuckProp(final Prop prop) {
        // createResponse returns the parser from createParser. That parser is tagged with the
        // prop under "prop", so the shared onResult can recover which prop the request was for.
        TaskQueue.getInstance().add(new SetLuckyIdRequest(getContext(), prop.luckId, prop.luckNewIdType) {
            @Override
            public ResponseParser createResponse() {
                return createParser();
            }

            @Override
            public SimpleParser createParser() {
                SimpleParser p = super.createParser();
                p.putExtra("prop", prop);
                return p;
            }
        });
    }

    public void sendPropDetail(final Prop prop) {
        // Uses the same tagging as sendLuckProp but sends only prop.luckId. createResponse returns
        // the tagged parser so that the Prop is still attached when onResult runs.
        TaskQueue.getInstance().add(new CheckUserReq(getContext(), prop.luckId) {
            @Override
            public ResponseParser createResponse() {
                return createParser();
            }

            @Override
            public SimpleParser createParser() {
                SimpleParser p = super.createParser();
                p.putExtra("prop", prop);
                return p;
            }
        });
    }


    public void toggleStealth() {
        TaskQueue.getInstance().add(new ToastHttpTask(getContext(), new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser data) throws Exception {
                // The stealth flag changes locally only after success, by reading the current
                // CommonSetting value and storing its negation. showStealthChanged then tells the
                // view.
                if (data.isSuccess()) {
                    boolean stealth = CommonSetting.getInstance().isStealth();
                    CommonSetting.getInstance().setStealth(!stealth);

                    getView().showStealthChanged();
                }
            }
        }) {

            @Override
            public ResponseParser createResponse() {
                return createParser();
            }

            @Override
            public String getUrl() {
                return SnsApiUrls.getAccountInfoUrl();
            }

            @Override
            public boolean isAsync() {
                return true;
            }

            public SimpleParser createParser() {
                return new SimpleParser();
            }

            // 10005057 is the same number that MeFragment.onResult compares getState against
            // before calling onRequestFinished.
            @Override
            public int getTaskId() {
                return 10005057;
            }
        });
    }


    /**
     * Acts on two states only: 10005046 shows the tagged Prop through showProp and 10005064
     * through showLuckProp, each only on success. Every other state is ignored. The extra is cast
     * to Prop without a check.
     */
    @Override
    public void onResult(ResponseParser parser) throws Exception {
        if (10005046 == parser.getState()) {
            if (parser.isSuccess()) {
                getView().showProp((Prop) parser.getExtra("prop"));
            }
        } else if (10005064 == parser.getState()) {
            if(parser.isSuccess()){
                getView().showLuckProp((Prop) parser.getExtra("prop"));
            }
        }
    }
}
