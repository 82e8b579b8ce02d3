package com.galmeto.kk.account;

import android.app.Activity;
import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.login.ThirdLoginHandler;

/**
 * Stand-in for the Weibo sign-in service: no authorization is made and no user is signed in.
 * Fetching the user info always reports failure (301 with -1 to OpenPlatformRegiste).
 */
public class SinaLoginer implements ThirdLoginHandler {

    private static final long serialVersionUID = 1L;
    private static final String TAG = SinaLoginer.class.getSimpleName();

    public void authorize(Activity activity) {
        Logger.info(TAG, "weibo sign-in is not available");
    }

    public void login() {
        Logger.info(TAG, "weibo sign-in is not available");
    }

    @Override
    public void fetchUserInfo(Context context) {
        RequestDispatcher.getInstance().sendToKey("OpenPlatformRegiste", 301, new Integer[]{-1});
    }

    @Override
    public void register(Context context) {
    }

    @Override
    public void clear() {
    }

    @Override
    public int getType() {
        return 2;
    }
}
