/*
 * Callbacks for taps on a user's nickname, plus a small dispatcher that unpacks a UserBean into
 * the four-argument callback.
 */
package com.galmeto.kkcommon.room.flyway;

import com.galmeto.kkcommon.struct.UserBean;

/**
 * 点击昵称的事件回调
 */
public interface NameClickListener {
    void onNameClick(String name, long uid, boolean isOnline, UserBean userBean);
    void onNameClick(long uid);

    class NameClickDispatcher {

        NameClickListener listener;

        public NameClickDispatcher(NameClickListener listener) {
            this.listener = listener;
        }

        /**
         * Does nothing without a listener. user must be non-null because its getters are called;
         * getAccount is passed as the name and getBalance as the uid.
         */
        public void onNameClick(UserBean user) {
            if (listener != null) {
                listener.onNameClick(user.getAccount(), user.getBalance(), user.isOnline(), user);
            }
        }
    }

}
