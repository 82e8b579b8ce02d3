package com.galmeto.kkcommon;

import com.galmeto.kkcommon.room.BaseRoomFragment;

/**
 * Makes the room fragments for a room and live type; the app module gives the implementation.
 */
public interface FragmentFactory {

    BaseRoomFragment newHoriFragment(int roomType, int liveType);

    BaseRoomFragment newVertFragment(int roomType, int liveType);

    /**
     * Called when the room is destroyed; the fragments made so far lose their room.
     */
    void release();
}
