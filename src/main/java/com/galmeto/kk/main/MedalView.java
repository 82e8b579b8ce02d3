/*
 * View contract that MedalPresenter calls: showMedals gets a list that may be empty, and showError
 * gets a loaded user profile.
 */
package com.galmeto.kk.main;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.struct.CloneableRoomState;

import java.util.ArrayList;

public interface MedalView extends MvpView {
    void showMedals(ArrayList<UserMedal> medalList);

    void showError(CloneableRoomState userInfo);
}
