/*
 * Shows the level-up dialog for a message's userLevelUpdate once per level history id. The last
 * shown id is kept in ConfigMap, and onContextDestroy dismisses the dialog when the host activity
 * goes away.
 */
package com.galmeto.bangim.filter;

import android.content.Context;

import com.galmeto.bangim.app.meshow.levelup.LevelUpDialog;
import com.galmeto.bangim.frame.model.IMUserUpdateModel;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.db.ConfigMap;

public class UserLevelUpdateFilter extends BaseUiFilter {
    private static final String tag = UserLevelUpdateFilter.class.getSimpleName();
    private LevelUpDialog.Builder levelUpDialog;

    @Override
    public void showUi(Context topContext) {
        AppLog.logInfo(tag, "showUI topContext = " + topContext);
        IMUserUpdateModel userUpdate = null;
        if (message != null)
            userUpdate = message.userLevelUpdate;

        if (userUpdate != null) {// 升级信息
            AppLog.logInfo(tag, "UserLevelUpdateUiFilter showUI userUpdate = " + userUpdate.toString());
            // Example: stored 42 and update 42 shows nothing, while update 43 stores 43 and shows.
            // The id is saved before showing, so a repeat of the same id is skipped.
            if (ConfigMap.getInstance().getValue("user_level_update_dlg") == null || Long.parseLong(ConfigMap.getInstance().getValue("user_level_update_dlg")) != userUpdate.getUserLevelHistId()) {
                ConfigMap.getInstance().putValue("user_level_update_dlg", "" + userUpdate.getUserLevelHistId());
                // A dialog still on screen is reused with the new user data instead of a second
                // one being opened.
                if (levelUpDialog == null || !levelUpDialog.isShowing()) {
                    levelUpDialog = new LevelUpDialog.Builder(topContext, userUpdate);
                    levelUpDialog.createDialog();
                } else {
                    levelUpDialog.setUser(userUpdate);
                }
                levelUpDialog.show();
            }
        }
    }

    @Override
    public void onContextDestroy() {
        if (levelUpDialog != null && levelUpDialog.isShowing())
            levelUpDialog.dismiss();
        levelUpDialog = null;
    }

}
