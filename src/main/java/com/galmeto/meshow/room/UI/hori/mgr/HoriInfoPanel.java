package com.galmeto.meshow.room.UI.hori.mgr;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;

/**
 * The anchor info at the top of the horizontal room: the room's actor from the room's info, and in
 * a program room the actor on stage, which the room's info no longer replaces once it has come (as
 * the portrait top bar shows them).
 */
public class HoriInfoPanel extends BaseManager implements RoomListeners.NewActorCallback {
    private final Context context;
    private final View rootView;
    private final long roomId;
    private final int roomMode;
    private final RoomListeners.PlayerListener playerListener;
    private long wonderfulCount;
    private TextView nameText;
    private UserBean actor;

    public HoriInfoPanel(Context context, View rootView, long roomId, int roomMode, RoomListeners.PlayerListener playerListener) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        this.roomMode = roomMode;
        this.playerListener = playerListener;
        if (rootView != null) {
            nameText = (TextView) rootView.findViewById(R.id.hori_actor_name);
        }
    }

    /**
     * Registered with HoriManagerHub, as the other managers of the horizontal room.
     */
    @Override
    public int getManagerType() {
        return 2;
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        runOnMainThread(() -> {
            if (actor == null && roomInfo != null && nameText != null) {
                nameText.setText(roomInfo.getNickName());
            }
        });
    }

    /**
     * The actor on stage of a program room (its name in getAccount, as ProgRoomOwnerParser gives it).
     */
    @Override
    public void setRoomInfo(UserBean newActor) {
        runOnMainThread(() -> {
            if (newActor != null && nameText != null) {
                actor = newActor;
                nameText.setText(newActor.getAccount());
            }
        });
    }

    public void setWonderfulCount(long count) {
        wonderfulCount = count;
    }

    public long getWonderfulCount() {
        return wonderfulCount;
    }
}
