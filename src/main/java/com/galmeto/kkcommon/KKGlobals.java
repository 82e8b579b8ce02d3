package com.galmeto.kkcommon;

import com.galmeto.kkbasiclib.struct.RoomNode;

import java.util.ArrayList;

/**
 * Values handed from the list that opens a room to the room screens.
 */
public class KKGlobals {

    /** Where the room was entered from (4: a card in the room). */
    public static int enterFrom;

    /** The rooms of the list the room was opened from, for sliding to the next one. */
    public static ArrayList<RoomNode> slideRooms = new ArrayList<RoomNode>();
}
