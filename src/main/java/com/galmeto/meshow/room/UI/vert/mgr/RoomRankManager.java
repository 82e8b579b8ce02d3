/*
 * Holds the room's rank dialog and keeps it in step with the current actor and room. showMainPopup
 * builds the dialog when none exists, using the current actor's id. onNewActor updates it and
 * onShow refreshes it. dismissIfShowing or the dialog's onClose drops it, so the next
 * showMainPopup builds a new one. Exit, a change of room id, leaving full screen and destroy all
 * dismiss it.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.rank.RankDialog;
import com.galmeto.meshow.room.struct.HotRoomInfo;
import com.galmeto.meshow.room.struct.RoomUserItem;

import java.util.ArrayList;

public class RoomRankManager extends RankPopupHolder implements VertRoomCallback.StateCallback, VertRoomCallback.NewActorCallback,
        VertRoomCallback.LifecycleCallback, VertRoomCallback.VisibilityCallback {

    private RankDialog rankDialog;
    private UserBean currentActor;
    private LoadingProgressDialog loadingDialog;
    private RoomCallback roomSession;

    public RoomRankManager(View anchorView, Context context, RoomCallbacks.OnUserSelectListener listener,
                           LoadingProgressDialog loadingDialog, BaseRoomFragment fragment) {
        super(anchorView, context, listener, fragment);
        this.context = context;
        // Sets the inherited fields directly; onDestroy clears them again.
        this.anchorView = anchorView;
        // Forwards to the given listener only when it is not null. onClose comes when the dialog
        // is dismissed and drops it, so the next showMainPopup builds a new one; hot room
        // selection is ignored.
        this.roomCallback = new RoomCallbacks.OnUserSelectListener() {

            @Override
            public void onSelect() {
                if (listener != null) {
                    listener.onSelect();
                }
            }

            @Override
            public void onRefresh(long userId) {
                if (listener != null) {
                    listener.onRefresh(userId);
                }
            }

            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onChange(HotRoomInfo roomInfo) {

            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
                rankDialog = null;
            }
        };
        // Keeps the fragment's room object to pass to each new RankDialog.
        roomSession = fragment.getRoom();
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        anchorView = null;
        dismissIfShowing();
    }

    public UserBean getCurrentActor() {
        return currentActor;
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // Dismisses only when both the old and the new room info exist and their ids differ; the
        // first room info, or a repeat with the same id, leaves the dialog open.
        if (roomInfo != null && this.roomInfo != null &&
                this.roomInfo.getId() != roomInfo.getId()) {
            if (rankDialog != null) {
                rankDialog.dismiss();
            }
        }

        this.roomInfo = roomInfo;
    }

    @Override
    public void onNewActor(UserBean newActor) {
        Logger.info("AlterRoomRankManager", "onNewActor newActor=" + newActor + ", userid=" + (newActor == null ? 0 : newActor.getBalance()));
        currentActor = newActor;
        if (rankDialog != null) {
            // A null actor sends 0 to the dialog as the current user id.
            rankDialog.setCurrentUserId(currentActor != null ? currentActor.getBalance() : 0);
        }
    }

    @Override
    public void onExit() {
        // Clears the actor, so a dialog built afterwards starts with 0.
        currentActor = null;
        dismissIfShowing();
    }

    @Override
    public void showMainPopup() {
        if (rankDialog == null) {
            rankDialog = new RankDialog(context, anchorView, loadingDialog,
                    currentActor == null ? 0 : currentActor.getBalance(), roomCallback, roomSession);
        }
        // Compact mode is set first when the app is not kept alive and the current fragment's type
        // has its second flag set; show is called in both cases.
        if (!KKCommonApplication.getInstance().isKeepAlive() && BasicLibUtils.RoomTypeMap.isSecondFlagSet(RoomFragmentManager.getInstance().getCurrentFragment().getType())) {
            rankDialog.showCompact();
        }
        rankDialog.show();
    }

    @Override
    public void dismissIfShowing() {
        if (rankDialog != null) {
            rankDialog.dismiss();
            // Clearing the reference makes the next showMainPopup build a new dialog.
            rankDialog = null;
        }
    }

    /**
     * Both showRank methods do nothing while no dialog exists, so data that arrives before
     * showMainPopup is dropped.
     */
    public void showRankItem(RoomUserItem item, int type) {
        if (rankDialog != null) {
            rankDialog.showRankItem(item, type);
        }
    }

    public void showRankList(ArrayList<RoomUserItem> list, int type) {
        if (rankDialog != null) {
            rankDialog.showRankList(list, type);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (rankDialog != null) {
            rankDialog.refresh();
        }
    }

    @Override
    public void onStop() {
        // Calls the interface's default onStop by name before passing the stop on to the dialog.
        VertRoomCallback.VisibilityCallback.super.onStop();
        if (rankDialog != null) {
            rankDialog.onStop();
        }
    }

    @Override
    public void onEnterRoom() {
        super.onEnterRoom();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Reset clears the actor but leaves any open dialog alone.
        currentActor = null;
    }

    @Override
    public void setFullScreen(final boolean full) {
        super.setFullScreen(full);
        // The dismiss is posted to mainHandler for both values, but only leaving full screen
        // dismisses; it runs after the current message, and onDestroy clears it if still pending.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!full) {
                    dismissIfShowing();
                }
            }
        });
    }
}
