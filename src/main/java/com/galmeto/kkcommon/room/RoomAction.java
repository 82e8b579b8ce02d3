package com.galmeto.kkcommon.room;

/**
 * What a room fragment asks of its room: the room that BaseRoomFragment.createRoom hands out.
 */
public interface RoomAction extends RoomControl {
}
