/*
 * Guest variant of RoomRunwayManager: it replaces the rank text with the guest rank tip after the
 * inherited pending actions run, and it ignores rank money updates.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.R;

public class GuestRankManager extends RoomRunwayManager{

    public GuestRankManager(Context context, View root, Long userId, int isForbidSpeak, RoomListeners.OnUserSelectListener listener) {
        super(context, root, userId, isForbidSpeak, listener);
    }

    @Override
    protected void runPendingActions() {
        super.runPendingActions();
        getRankText().setText(R.string.kk_room_gusest_rank_tip);
    }

    @Override
    public void setRankMoney(long money) {
       // 不处理
    }
}
