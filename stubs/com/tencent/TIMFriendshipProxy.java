// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds each user's friends by group.
 */
public class TIMFriendshipProxy {
    private static TIMFriendshipProxy instance;

    private final Map<String, LinkedHashMap<String, TIMFriendGroup>> groupsByUser = new HashMap<>();

    public static synchronized TIMFriendshipProxy getInstance() {
        if (instance == null)
            instance = new TIMFriendshipProxy();
        return instance;
    }

    /**
     * The login user's groups with the given names, or all of them when names is null. Null when
     * nobody is logged in.
     */
    public synchronized List<TIMFriendGroup> getFriendsByGroups(List<String> names) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null)
            return null;
        ArrayList<TIMFriendGroup> result = new ArrayList<>();
        LinkedHashMap<String, TIMFriendGroup> groups = groupsByUser.get(user);
        if (groups != null) {
            for (TIMFriendGroup group : groups.values()) {
                if (names == null || names.contains(group.getGroupName()))
                    result.add(group);
            }
        }
        return result;
    }
}
