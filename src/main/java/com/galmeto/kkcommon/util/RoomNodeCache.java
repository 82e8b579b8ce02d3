/*
 * Keeps one lazily created, process-wide list of room nodes; setRoomNodes replaces its contents
 * with a copy of the given list.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkbasiclib.struct.RoomNode;

import java.util.ArrayList;

public class RoomNodeCache {
    private final String TAG = RoomNodeCache.class.getSimpleName();
    private ArrayList<RoomNode> roomNodes = new ArrayList<RoomNode>();

    private static RoomNodeCache instance;

    private RoomNodeCache() {
    }

    public static RoomNodeCache getInstance() {
        if (instance == null) {
            instance = new RoomNodeCache();
        }
        return instance;
    }

    public synchronized void setRoomNodes(ArrayList<RoomNode> nodes) {
        // A null list leaves the cached list unchanged rather than emptying it.
        if (nodes != null) {
            roomNodes.clear();
            roomNodes.addAll(nodes);
        }
    }


}
