package com.galmeto.meshow.room.sns.httpparser;

import java.util.List;

/**
 * One search result or interest recommendation: a user with their room. The search parsers and
 * SearchInterestMapper fill it.
 */
public class SearchInterestBean {

    public long userId;
    public String nickname;
    public int gender;
    public String portrait_path_48;
    public int actorLevel;
    public int richLevel;
    public int actorTag;
    public int liveType;
    public int onlineCount;
    public int fansCount;
    public long lastTime;
    public int roomSource;
    public int screenType;
    public String roomThumb_small;
    public List<Comment> comments;

    private long roomId;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * actorTag 1 marks an anchor.
     */
    public boolean isActor() {
        return actorTag == 1;
    }

    /**
     * One comment other users left on this user.
     */
    public static class Comment {
        public String comment;
    }
}
