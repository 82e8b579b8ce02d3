/*
 * Keeps one shared, ordered list of rooms and a current room, and tells which room lies before or
 * after the current one, wrapping at both ends. loadRoomList picks a RoomListType from a source
 * key and asks it to load rooms. Its onGotListFirst and onGotListSecond callbacks replace the
 * list, put the current room back in front if it is missing, and report the new neighbours to the
 * listener. The instance also listens to RequestDispatcher results and reloads the list when a
 * -65502 state arrives more than five minutes after the last load.
 */
package com.galmeto.meshow.room.roomcollection;

import android.content.Context;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class RoomDataCollection implements ResultCallback<ResponseParser> , RoomListType.RoomListCallback{
    static String TAG = RoomDataCollection.class.getSimpleName();

    /**
     * Key returned by RequestDispatcher.register in the constructor; release passes it to
     * unregisterByKey so the dispatcher stops calling onResult on this instance.
     */
    private final String callbackKey;

    static RoomDataCollection instance;

    long lastRefreshTime = 0;

    RoomChangeListener listener;

    private String sourceKey;

    /**
     * Replaced whole by loadRoomList and by both list callbacks, so it can be the same list object
     * that a RoomListType request later appends to.
     */
    List<RoomNode> roomNodes = new ArrayList<>();

    private RoomListType roomListType;
    public RoomListType getRoomListType() {
        return roomListType;
    }

    private RoomDataCollection() {
        this.callbackKey = RequestDispatcher.getInstance().register(this);
    }

    @Override
    public void onResult(ResponseParser parser) throws Exception {
        if(parser instanceof ParseResultHolder) {
            final int state = parser.getState();
            switch (state) {
                case -65502:
                    if(System.currentTimeMillis() - lastRefreshTime > 300000) {
                        AppLog.logDebug("hsw", TAG + " refresh data");
                        if(this.roomListType != null) {
                            refreshRoomList();
                        }
                    }
                    break;
            }
        }
    }

    private RoomNode currentNode;
    /**
     * When the old and new current rooms are equal, the old one has no small thumbnail, and the
     * list head is that room, the head is swapped for the new object so the list holds the fuller
     * copy. The listener then gets the rooms before and after the new current room.
     */
    public void setCurrentNode(RoomNode currentNode) {
        if(this.currentNode != null && this.currentNode.roomThumb_small == null
                && this.currentNode.equals(currentNode) && roomNodes != null && !roomNodes.isEmpty()
                && roomNodes.get(0).equals(currentNode)) {
            roomNodes.remove(0);
            roomNodes.add(0, currentNode);
        }
        this.currentNode = currentNode;

        if(listener != null) {
            listener.onCurrentRoomChanged(getAdjacentRoom(this.currentNode, false), getAdjacentRoom(this.currentNode, true));
        }
    }

    /**
     * Created lazily on first call; after release clears the field, the next call builds a fresh
     * instance that registers with RequestDispatcher again.
     */
    public static RoomDataCollection getInstance() {
        if(instance == null) {
            instance = new RoomDataCollectionFactory().create();
        }
        return instance;
    }

    /**
     * Starts the process with an empty collection: no room list, no current room and no list type.
     */
    public synchronized void initCollection(Context context) {
        roomNodes = new ArrayList<>();
        currentNode = null;
        sourceKey = null;
        roomListType = null;
    }

    public static void release() {
        if(instance != null) {
            RequestDispatcher.getInstance().unregisterByKey(instance.callbackKey);
        }
        instance = null;
    }

    /**
     * A null list keeps the previous rooms but still clears the current room; otherwise the first
     * cached room becomes current. sourceKey must be non-null, since fromSource calls startsWith
     * on it. The loaded rooms arrive later through the callbacks.
     */
    public void loadRoomList(List<RoomNode> cachedRoomlList, String sourceKey) {
        if(cachedRoomlList != null) {
            this.roomNodes = cachedRoomlList;
        }
        if(cachedRoomlList != null && !cachedRoomlList.isEmpty()) {
            currentNode = cachedRoomlList.get(0);
        } else {
            currentNode = null;
        }
        this.sourceKey = sourceKey;
        this.roomListType = RoomListType.fromSource(sourceKey);
        refreshRoomList();
    }

    @Override
    public void onGotListFirst(ArrayList<RoomNode> nodes) {
        AppLog.logDebug("hsw", TAG + " refresh data onGotListFirst " + nodes.size());
        this.roomNodes = nodes;
        notifyRoomChanged();
    }

    /**
     * Puts the current room back at index 0 when the new list lacks it, so getAdjacentRoom can
     * still find it; nothing is reported while no room is current.
     */
    protected void notifyRoomChanged() {
        if(currentNode != null) {
            if(!roomNodes.contains(currentNode)) {
                roomNodes.add(0, currentNode);
            }
            if(listener != null) {
                listener.onCurrentRoomChanged(getAdjacentRoom(this.currentNode, false), getAdjacentRoom(this.currentNode, true));
            }
        }
    }

    @Override
    public void onGotListSecond(ArrayList<RoomNode> nodes) {
        AppLog.logDebug("hsw", TAG + " refresh data onGotListSecond " + nodes.size());
        this.roomNodes = nodes;
        notifyRoomChanged();
    }

    protected void refreshRoomList() {
        // The time is recorded even when no list type is set, which also holds off the next
        // onResult reload for five minutes.
        lastRefreshTime = System.currentTimeMillis();
        if(this.roomListType != null) {
            this.roomListType.loadRooms(this);
        }
    }

    /**
     * Returns null for an empty list or for a list holding only the given room. Otherwise it steps
     * one place and wraps: with five rooms, forward from index 4 gives 5, wrapped to 0, and
     * backward from 0 gives -1, wrapped to 4. A room not in the list has index -1, so forward
     * yields the first room, and backward gives -2, wrapped to the last.
     */
    public synchronized RoomNode getAdjacentRoom(RoomNode currentNode, boolean forward) {
        RoomNode ret = null;
        int count = this.roomNodes.size();
        if(count > 0 && (count != 1 || !this.roomNodes.get(0).equals(currentNode))) {
            int position = this.roomNodes.indexOf(currentNode);
            if(forward) {
                position ++;
            } else {
                position --;
            }
            if(position < 0) {
                position = count - 1;
            } else if(position >= count) {
                position = 0;
            }
            ret = getRoomAt(position);
        }
        return ret;
    }

    private synchronized RoomNode getRoomAt(int position) {
        if(position >= 0 && position < this.roomNodes.size()) {
            return this.roomNodes.get(position);
        }
        return null;
    }

    public void setListener(RoomChangeListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public interface RoomChangeListener {
        void onCurrentRoomChanged(RoomNode before, RoomNode after);
    }

    static class RoomDataCollectionFactory {
        public RoomDataCollection create() {
            return new RoomDataCollection();
        }
    }
}
