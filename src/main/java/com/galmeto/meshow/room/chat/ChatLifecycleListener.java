package com.galmeto.meshow.room.chat;

/**
 * Told by the chat panel about what happens to the room it shows.
 */
public interface ChatLifecycleListener {
    /**
     * The current user follows the room's owner.
     */
    void onFollowed();

    /**
     * The panel's owner should be hidden.
     */
    void hide();
}
