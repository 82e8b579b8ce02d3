/*
 * Rewrites roomSource to 6856 in place when the source is 8 and the mode is 107, and returns the
 * same node it was given.
 */
package com.galmeto.kkcommon.sns.im;

import com.galmeto.kkbasiclib.struct.RoomNode;

public class RoomNodeFixer {

    public RoomNode fix(RoomNode roomNode) {
        if (roomNode.roomSource == 8 && roomNode.roomMode == 107) {
            roomNode.roomSource = 6856;
        }
        return roomNode;
    }
}
