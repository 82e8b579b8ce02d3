/*
 * Holds the latest room info so showTipPop can open a first-recharge dialog for that room and then
 * turn off the first-recharge guide flag, which RoomErrorHandler.handleOtherRoom also checks.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.widget.FirstRechargeDialog;

public class RoomTipPopManager extends BaseManager {
    private GiftListInfo roomInfo;

    private final Context context;

    public RoomTipPopManager(Context context) {
        this.context = context;
    }

    @Override
    public void onRoomInfo(GiftListInfo room) {
        roomInfo = room;
    }

    public void showTipPop(){
        // Requires onRoomInfo to have stored a non-null room first, since the room id is read
        // here.
        new FirstRechargeDialog(context, -1, roomInfo.getRoomId()).show();
        AppSettings.getInstance().setFirstRechargeGuide(false);
    }
}
