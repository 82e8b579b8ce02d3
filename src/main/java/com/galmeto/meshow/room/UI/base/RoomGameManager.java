package com.galmeto.meshow.room.UI.base;

/**
 * The game shown in a vertical room. The room fragments hide it when the member menu closes and
 * clear it in the mic room.
 */
public interface RoomGameManager {

    void hide();

    void clear();
}
