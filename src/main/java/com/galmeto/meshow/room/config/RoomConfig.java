package com.galmeto.meshow.room.config;

/**
 * State of the room screen that its panels read.
 */
public class RoomConfig {
    /**
     * True while the room is shown in landscape; the room sets it when it turns.
     */
    public static volatile boolean isLandscape = false;
}
