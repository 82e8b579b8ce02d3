/*
 * Room panel that owns the bean observable, timer manager, popup, dialog holder and red-envelope
 * list, and resets them across the room lifecycle. onRoomInfo clears the envelopes, records the
 * room id and empties the observable, which makes its observers reset. onExitRoom and destroy both
 * end in release, which checks each member for null before tearing it down and then drops the
 * listeners.
 */
package com.galmeto.meshow.room.richlevel;

import com.galmeto.bangim.frame.model.IMUserLevelUpdateRedEvelopeModel;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;
import com.galmeto.meshow.room.poplayout.RoomPopWindow;

import java.util.ArrayList;

/**
 * 土豪等级管理类
 */

public class RichLevelManager extends BaseRoomPanel implements VertRoomCallback.VisibilityCallback {

    private static final String TAG = RichLevelManager.class.getSimpleName();

    private RichLevelRoomListener roomListener;

    private RichLevelIconController.IconListener iconListener;

    private long roomId;

    private RichLevelBeanObservable beanObservable;

    private RoomPopWindow popup;

    private RichLevelPopupView popupView;

    private RichLevelDialog.RichLevelDialogHolder dialogController;

    private ArrayList<IMUserLevelUpdateRedEvelopeModel> redEnvelopes;

    private RichLevelTimerManager timerManager;
    private RichLevelTimerManager.TimerListener timerListener;

    @Override
    public void beforeNewRoom() {
        super.beforeNewRoom();
        Logger.info(TAG, "beforeNewRoom");
    }

    @Override
    public void onRoomInfo(GiftListInfo giftInfo) {
        Logger.info(TAG, "onNewRoom");
        if (null != redEnvelopes) {
            redEnvelopes.clear();
        }
        // The room id falls back to 0 when no room info arrives.
        roomId = giftInfo != null ? giftInfo.getRoomId() : 0;
        if (null != beanObservable) {
            // Broadcasts remove-all only when the list was not already empty.
            beanObservable.removeAll();
        }
    }

    @Override
    public void onKKLogin() {
        Logger.info(TAG, "onKKLogin");
    }

    @Override
    public void onKKLogout() {
        Logger.info(TAG, "onKKLogout");
    }

    @Override
    public void onShowStateChanged(boolean isShow, long coinAbleTime) {
    }

    @Override
    public void onExitRoom() {
        super.onExitRoom();
        Logger.info(TAG, "onExitRoom");
        release();
    }

    @Override
    public void destroy() {
        super.destroy();
        Logger.info(TAG, "destroy");
        release();
    }

    public void release() {
        if (null != timerManager) {
            // Timers are cancelled first so no tick or finish callbacks arrive during the rest of
            // the teardown.
            timerManager.removeAllTimers();
        }
        if (null != popup && popup.isShowing()) {
            popup.dismiss();
        }
        if (null != beanObservable) {
            // Detaches every registered observer, so later bean events reach none of them.
            beanObservable.deleteObservers();
        }
        if (null != popupView) {
            popupView.release();
        }
        timerListener = null;
        // The dialog holder is released only while its dialog is showing; a hidden dialog keeps
        // its state.
        if (null != dialogController && dialogController.isShowing()) {
            dialogController.release();
        }
        if (null != redEnvelopes) {
            redEnvelopes.clear();
        }
        roomListener = null;
        iconListener = null;

    }

    @Override
    public void onRoomHidden() {
        // Hiding the room only disables the popup content; the popup itself stays open.
        if (null != popup && popup.isShowing()) {
            if (null != popupView) {
                popupView.disable();
            }
        }
    }

    public interface RichLevelRoomListener extends UpdatePanelAdapter.SendGiftListener {

    }

}
