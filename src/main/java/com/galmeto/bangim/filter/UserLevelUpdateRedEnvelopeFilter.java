/*
 * For a message carrying redEnvelopeUpdate, sends request -65417 through RequestDispatcher once
 * per level history id; no UI is shown.
 */
package com.galmeto.bangim.filter;

import android.content.Context;

import com.galmeto.bangim.frame.model.IMUserLevelUpdateRedEvelopeModel;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;

public class UserLevelUpdateRedEnvelopeFilter extends BaseUiFilter {
    private static final String tag = UserLevelUpdateRedEnvelopeFilter.class.getSimpleName();

    @Override
    public void showUi(Context topContext) {

        AppLog.logInfo(tag, "UserLevelUpdateRedEvelopeUiFilter showUI topContext = " + topContext);
        IMUserLevelUpdateRedEvelopeModel userUpdate = null;
        if (message != null)
            userUpdate = message.redEnvelopeUpdate;

        if (userUpdate != null) {// 升级信息
            AppLog.logInfo(tag, "UserLevelUpdateRedEvelopeUiFilter  userUpdate = " + userUpdate.toString());
            // The last handled id lives in CommonSetting's lastVersionTime and is updated before
            // sending, so the same id arriving again is ignored. Example: stored 10 and update 10
            // does nothing, while update 11 stores 11 and sends.
            if (userUpdate.getUserLevelHistId() != CommonSetting.getInstance().getLastVersionTime()) {
                CommonSetting.getInstance().setLastVersionTime(userUpdate.getUserLevelHistId());
                RequestDispatcher.getInstance().sendRequest(-65417, userUpdate);
            }
        }
    }

    @Override
    public void onContextDestroy() {

    }
}
