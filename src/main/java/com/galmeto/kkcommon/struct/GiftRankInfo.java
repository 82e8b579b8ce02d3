/*
 * Holds one gift-ranking entry as plain serializable fields: the gift, the actor's level and
 * nickname, posters, viewer count and room. It can turn itself into a RoomNode so the entry opens
 * like a room-list item.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkbasiclib.struct.RoomNode;

import java.io.Serializable;

public class GiftRankInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int actorLevel;
    public int giftCount;
    public int giftId;
    public String giftName;
    public String giftPic;
    public int giftWorth;
    public int liveType;
    public String nickname;
    public int onlineCount;
    public String posterPath1280;
    public String posterPath256;
    public String posterPath400;
    public long roomId;
    public int roomSource;
    public int screenType;
    public long userId;

    /**
     * The ranked actor as a room of a room list.
     */
    public RoomNode getRoomNode() {
        // Each call builds a new node, and fields not set here keep RoomNode's defaults. The
        // mapping sends liveType to playState, screenType to streamType, and the 400 and 1280
        // posters to the small and big thumbs. posterPath256 is not used.
        RoomNode node = new RoomNode();
        node.roomId = roomId;
        node.userId = userId;
        node.roomName = nickname;
        node.actorLevel = actorLevel;
        node.curMembers = onlineCount;
        node.playState = liveType;
        node.roomSource = roomSource;
        node.streamType = screenType;
        node.roomThumb_small = posterPath400;
        node.roomThumb_big = posterPath1280;
        return node;
    }
}
