/*
 * Room node that also carries a list of further room nodes.
 */
package com.galmeto.meshow.room.roomcollection;

import com.galmeto.kkbasiclib.struct.RoomNode;

import java.util.List;

public class RoomNodeList extends RoomNode {
    public List<RoomNode> nodes;
}
