package com.galmeto.kkcommon.room;

/**
 * an interface represents a room
 */
public interface RoomCallback {
    void onRefresh();

    /**
     * BaseRoomFragment sends its socket messages to the room through this method.
     */
    void onText(String text);

    void onEvent(int cmd, String text);

    void onStop();

}
