package com.galmeto.meshow.room.UI.vert.mgr.view;

/**
 * The room's display settings that the contribution bar shows: the online count and the anchor's
 * online state.
 */
public class SettingView {
    protected int memberCount;
    protected int userState;

    public void setMemberCount(int count) {
        memberCount = count;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setUserState(int state) {
        userState = state;
    }

    public int getUserState() {
        return userState;
    }
}
