/*
 * Holds one programme entry. Timing, state and level are public fields. User id, nickname, avatar
 * and text are private with getters only, so this class itself offers no way to set them.
 */
package com.galmeto.meshow.room.struct;

/**
 * 房间节目单中的一项：节目主播信息、节目时间和状态
 * state 0 即将开始(倒计时)，1 进行中，-2 及以下已下线
 * type 1 为下一位主播的预告，text 为预告文字，endTime 为预告结束时间(相对刷新时间)
 */
public class RoomActItem {
    public long id;
    public int type;
    public boolean finished;
    public long actTime;
    public long leftTime;
    public long endTime;
    public int state;
    public int actorLevel;
    private long userId;
    private String nickname;
    private String avatarUrl;
    private String text;

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getText() {
        return text;
    }
}
