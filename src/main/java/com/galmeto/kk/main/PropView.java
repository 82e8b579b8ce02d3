/*
 * Display contract that PropPresenter drives, with one method per kind of result plus hideLoading,
 * which several loaders call when a request fails.
 */
package com.galmeto.kk.main;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.meshow.room.sns.httpparser.ExpireMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListResponse;
import com.galmeto.meshow.room.struct.IdTicketCount;
import com.galmeto.meshow.room.struct.Prop;
import com.galmeto.meshow.room.struct.UserVirtualIds;

import java.util.ArrayList;

public interface PropView extends MvpView {

    void showLuckProp(Prop prop);

    void showTicketCount(GenericParser<IdTicketCount> data);

    void showRoomAction(int action, int data1, int data2, ExpireMoneyParser data);

    /**
     * Receives the full list from loadUserPropList.
     */
    void showPropList(ArrayList<Prop> list);

    /**
     * Receives a page from loadUserPropPage, with pageIndex and pageSize echoed from the request
     * and type taken from propName.
     */
    void showPropList(ArrayList<Prop> propList, int pageIndex, int pageSize, String type);

    void showProp(Prop prop);

    void showUserId(long userId);

    void showStealthChanged();

    void hideLoading();

    void showHistory(MedalListResponse data, long userId);

    void showUserInfo(CloneableRoomState userInfo);

    void showVirtualIds(GenericParser<UserVirtualIds> data);
}
