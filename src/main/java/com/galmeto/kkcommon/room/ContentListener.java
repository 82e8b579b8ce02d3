/*
 * Callback told when game content has been hidden, as RoomH5ActionGameLayout does.
 */
package com.galmeto.kkcommon.room;

public interface ContentListener {
    void onHide();
}
