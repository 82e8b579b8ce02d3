/*
 * Adds member handling for gifting to GiftPanelController: one method passes a chosen room member
 * to the panel callback as the gift target, and two keep the extras member list held in the shared
 * GiftSelection singleton.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

/**
 * 送礼体系管理类
 */
public class GiftPanelManager extends GiftPanelController {

    public GiftPanelManager(Context context, View rootView, RoomCallbacks.PanelCallback callback, RoomPopup popupManager
            , Dialog giftWebDialog, long roomId, int roomMode, RoomCallback roomCallback) {
        super(context, rootView, callback, popupManager, giftWebDialog, roomId, roomMode, roomCallback);
    }

    /**
     * 设置当前选中成员(送礼对象)
     *
     * @param member 当前选中成员
     */
    public void setCurrentGift(RoomMember member) {
        // A null member does nothing, and the signed-in user is never offered as a target.
        if (member != null) {
            if (member.getUserId() == CommonSetting.getInstance().getSelfId()) {
                //是自己 不处理
                return;
            }
            // Only members of type 2 are forwarded, and only when the callback also implements
            // GiftTargetCallback.
            if (member.type == 2 && panelCallback instanceof RoomCallbacks.GiftTargetCallback) {
                ((RoomCallbacks.GiftTargetCallback) panelCallback).selectGiftTarget(member.getUserId());
            }
        }
    }

    /**
     * 加入赠送礼物列表
     */
    public void addGiftToList(RoomMember member) {
        if (member != null) {
            // The shared extras list is created on first use.
            if (GiftSelection.getInstance().extras == null) {
                GiftSelection.getInstance().extras = new ArrayList<>();
            }
            // Duplicates are judged by equals, so a member already in the list is not added twice.
            if (!GiftSelection.getInstance().extras.contains(member)) {
                GiftSelection.getInstance().extras.add(member);
            }
        }
    }

    /**
     * 从赠送礼物成员列表移除
     */
    public void removeGiftById(long id) {
        // Non-positive ids and the room's own id never remove anything.
        if (id <= 0)
            return;
        if (id == roomId)
            return;
        if (GiftSelection.getInstance().extras != null && GiftSelection.getInstance().extras.size() != 0) {
            for (RoomMember m : GiftSelection.getInstance().extras) {
                if (m != null && m.getUserId() == id) {
                    // Hidden members stay in the list; in both cases the loop stops at the first
                    // member with this id.
                    if (m.hidden == false) //如果是隐身用户，则不移出列表
                        GiftSelection.getInstance().extras.remove(m);
                    // Leaving right after the removal keeps the for-each iterator from advancing
                    // over the changed list, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }
}
