/*
 * RoomNode from the basic library with an added join time.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkbasiclib.struct.RoomNode;

public class LiveRoomNode extends RoomNode {
	
	public long joinTime;
}
