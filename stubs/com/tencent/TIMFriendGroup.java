// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendGroup {
    private final String groupName;
    private final List<TIMUserProfile> profiles = new ArrayList<>();

    TIMFriendGroup(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<TIMUserProfile> getProfiles() {
        return profiles;
    }
}
