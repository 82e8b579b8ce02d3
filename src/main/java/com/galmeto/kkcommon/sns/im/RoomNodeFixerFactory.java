/*
 * Hands out a new RoomNodeFixer on each call; a fixer holds no state.
 */
package com.galmeto.kkcommon.sns.im;

public class RoomNodeFixerFactory {

    public static RoomNodeFixer create() {
        return new RoomNodeFixer();
    }
}
