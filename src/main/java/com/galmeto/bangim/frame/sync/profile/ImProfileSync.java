package com.galmeto.bangim.frame.sync.profile;

import android.content.Context;

import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.frame.model.FriendshipManager;

/**
 * 同步用户资料
 */
public class ImProfileSync {

    /**
     * Loads the relation chain of the login user from the SDK.
     */
    public static void init(Context context) {
        FriendshipManager.getInstance();
    }

    /**
     * Drops the profile lookups still waiting for the given user, so no callback reaches a user
     * who has logged out.
     */
    public static void clearProfile(String identify) {
        UserInfoCache.getInstance().removePending(identify);
    }
}
