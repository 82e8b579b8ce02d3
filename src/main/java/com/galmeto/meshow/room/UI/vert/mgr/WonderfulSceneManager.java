package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.struct.RoomUserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene of a room with wonderful moments: it keeps the users and their counts that the room
 * sends, by type, next to the anchor they belong to.
 */
public class WonderfulSceneManager extends SceneManager {
    private RoomMember anchor;
    private final List<RoomUserItem> items = new ArrayList<>();
    private int type;

    public WonderfulSceneManager(View rootView, Context context, RoomListeners.PlayerListener playerListener,
                                 RoomMember anchor, BaseMeshowFragment fragment) {
        super(rootView, context, playerListener, fragment);
        this.anchor = anchor;
    }

    public RoomMember getAnchor() {
        return anchor;
    }

    /**
     * Replaces the kept list with the one of the given type.
     */
    public void onWonderfulList(ArrayList<RoomUserItem> list, int type) {
        synchronized (items) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            this.type = type;
        }
    }

    /**
     * Replaces the kept item of the same user, or adds it.
     */
    public void onWonderfulItem(RoomUserItem item, int type) {
        if (item == null) {
            return;
        }
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).userId == item.userId) {
                    items.set(i, item);
                    return;
                }
            }
            items.add(item);
            this.type = type;
        }
    }
}
