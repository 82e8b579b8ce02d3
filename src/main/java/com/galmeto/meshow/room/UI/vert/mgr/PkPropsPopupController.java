/*
 * Keeps one PkRankBattlePopup, built lazily by showPopup and reused, and relays its selection and
 * dismiss events to the OnUserSelectListener as onRefresh and onClose. When onRoomInfo reports a
 * different user id, a showing popup is dismissed and dropped. Exit and destroy dismiss and drop
 * it in any state, so the next showPopup builds a new one. onShow and onHide are passed on to the
 * popup as onShow and onPause.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.poplayout.PkRankBattlePopup;

/**
 * Desc: 弹窗控制器，负责展示 PkRankBattlePopup 并回调选择与显隐事件
 */
public class PkPropsPopupController extends BaseManager implements RoomListeners.StateCallback {

    private Context context;
    private View anchorView;
    private RoomCallbacks.OnUserSelectListener listener;
    /**
     * The last room info seen, compared in onRoomInfo to detect a change of user.
     */
    private GiftListInfo userInfo;

    private PkRankBattlePopup propPopup;

    public PkPropsPopupController(Context context, View anchor, RoomCallbacks.OnUserSelectListener listener) {
        this.context = context;
        this.anchorView = anchor;
        this.listener = listener;
    }

    /**
     * Opens the popup on page index 2 for the given user.
     */
    public void showForUser(long userId) {
        showPopup(userId, 2);
    }

    /**
     * The popup is built once and its listeners are attached once. The constructor userId applies
     * to that first build only; later calls pass userId through refreshData or showRankPopup.
     * onSelect fires on every call, onShow only when the popup was not already showing.
     */
    public void showPopup(long userId, int pageIndex) {
        if (propPopup == null) {
            propPopup = new PkRankBattlePopup(context, userId);
            propPopup.setListener(new PkRankBattlePopup.RankPopupListener() {
                @Override
                public void onSelected(long userId) {
                    if (listener != null) {
                        listener.onRefresh(userId);
                    }
                }
            });
            propPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
        }

        if (listener != null) {
            listener.onSelect();
        }
        // A popup that is already showing is refreshed in place rather than shown again.
        if (propPopup.isShowing()) {
            propPopup.refreshData(userId, pageIndex);
        } else {
            propPopup.showRankPopup(anchorView, userId, pageIndex);
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    public void dismissPopup() {
        if (propPopup != null) {
            propPopup.dismiss();
        }
    }

    /**
     * The first call only records the info, because this.userInfo is still null. A later call with
     * a different user id dismisses a showing popup on the main thread and nulls it, while a popup
     * that is not showing is kept.
     */
    @Override
    public void onRoomInfo(GiftListInfo userInfo) {
        if (userInfo != null && this.userInfo != null && this.userInfo.getUserId() != userInfo.getUserId()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (propPopup != null && propPopup.isShowing()) {
                        propPopup.dismiss();
                        propPopup = null;
                    }
                }
            });
        }

        this.userInfo = userInfo;
    }

    /**
     * Dismisses and drops the popup whether or not it is showing, so a later showPopup builds a
     * fresh one.
     */
    @Override
    public void onExit() {
        super.onExit();
        if (propPopup != null) {
            propPopup.dismiss();
            propPopup = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (propPopup != null) {
            propPopup.dismiss();
            propPopup = null;
        }
    }

    /**
     * Both forwards do nothing before the first showPopup or after the popup has been dropped.
     */
    @Override
    public void onShow() {
        if (propPopup != null) {
            propPopup.onShow();
        }
    }

    @Override
    public void onHide() {
        if (propPopup != null) {
            propPopup.onPause();
        }
    }
}
