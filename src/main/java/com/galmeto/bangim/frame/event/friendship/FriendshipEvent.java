package com.galmeto.bangim.frame.event.friendship;

import java.util.Observable;

/**
 * 好友关系链变化事件，观察者收到 FriendshipNotify，type 为变化类型
 */
public class FriendshipEvent extends Observable {

    private static FriendshipEvent instance;

    private FriendshipEvent() {
    }

    public static synchronized FriendshipEvent getInstance() {
        if (instance == null) {
            instance = new FriendshipEvent();
        }
        return instance;
    }

    public static class FriendshipNotify {
        public final int type;

        public FriendshipNotify(int type) {
            this.type = type;
        }
    }
}
