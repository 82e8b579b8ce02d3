/*
 * Serializable, cloneable room record holding the room id, the owner's id and name, the room name
 * and a list of LiveRoomNode members.
 */
package com.galmeto.meshow.struct;

import com.galmeto.kkcommon.struct.LiveRoomNode;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomDetailBean implements Serializable, Cloneable{
        /**
         * 房间号
         */
    public long roomId;
    
        /**
         * 用户ID
         */
    public long ownerId;
        /**
         * 用户昵称
         */
    public String ownerName;
        /**
         * 房间名称
         */
    public String roomName;
    public ArrayList<LiveRoomNode> members;
}
