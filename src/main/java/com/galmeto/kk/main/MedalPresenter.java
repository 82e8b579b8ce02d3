/*
 * Presenter that queues requests on the shared TaskQueue and forwards results to the attached
 * MedalView: refreshUserInfo passes a fetched name card's user to showError, and loadUserMedals
 * passes a medal list to showMedals.
 */
package com.galmeto.kk.main;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;
import com.galmeto.meshow.room.sns.req.UserIdRequest;
import com.galmeto.meshow.room.sns.req.ViewNameCardReq;

import java.util.ArrayList;

public class MedalPresenter extends MvpPresenter<MedalView> {


    public void refreshUserInfo(long userId) {
        TaskQueue.getInstance().add(new ViewNameCardReq(context, userId, false, new ResultCallback<UserProfileParser>() {
            @Override
            public void onResult(UserProfileParser parser) throws Exception {
                getView().showError(parser.user);
            }
        }));
    }


    public void loadUserMedals(final long userId) {
        TaskQueue.getInstance().add(new UserIdRequest(new ResultCallback<MedalListParser>() {
            @Override
            public void onResult(MedalListParser data) {
                if (data.getCode() == 0) {
                    long roomId = data.getRoomId();
                    ArrayList<UserMedal> list = data.getMedals();
                    // A successful list is shown only if its room id equals the requested user id,
                    // e.g. asking for 1001 and getting room 1002 changes nothing.
                    if (roomId == userId) {
                        getView().showMedals(list);
                    }
                } else {
                    // A nonzero code shows an empty list instead.
                    getView().showMedals(new ArrayList<UserMedal>());
                }
            }
        }, userId));
    }
}
