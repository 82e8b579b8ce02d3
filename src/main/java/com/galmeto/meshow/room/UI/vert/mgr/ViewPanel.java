/*
 * Wraps a MeshowImPopup for the room's private chat panel. The popup is built lazily by createIm,
 * from onRoomInfo on the main thread or from show and showWithUser, whichever runs first;
 * imInitialized keeps it to a single build. Opening and closing are reported through the
 * ImCallback, and keyboard, hide and activity-result events go to the popup while it exists. The
 * listener set by setDataListener is stored so a popup built later still gets it.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.common.view.CloseCallback;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.im.MeshowImPopup;

public class ViewPanel extends BaseManager {
    protected MeshowImPopup imPopup;
    boolean autoScroll = true;
    View view;
    Context context;
    /**
     * Set by createIm; each entry point checks it before touching imPopup.
     */
    boolean imInitialized = false;
    RoomCallbacks.ImCallback callback;
    private ValueConsumer<UserRecord> dataListener;

    public ViewPanel(Context context, View view, RoomCallbacks.ImCallback callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
        this.imInitialized = false;
    }

    /**
     * The inline view shows live content but not the gift panel, while the popup options turn both
     * off. Subclasses change the display mode by overriding getDisplayMode.
     */
    protected void createIm() {
        if (imPopup == null) {
            imPopup = new MeshowImPopup(context, view);
            imPopup.getViewOptions().setGiftPanelVisible(false).setLiveEnabled(true);
            imPopup.getViewOptions().displayMode = getDisplayMode();
            imPopup.getPopupOptions().setGiftPanelVisible(false).setLiveEnabled(false);
            imPopup.setCloseListener(new CloseCallback() {
                @Override
                public void onClose() {
                    AppLog.logDebug("hsw", "RoomIm close");
                    callback.onClose();
                }
            });
            imPopup.setAutoScroll(autoScroll);
            // Carries over a listener set before the popup existed.
            imPopup.setDataListener(dataListener);
            imInitialized = true;
        }
    }

    protected BaseImDetailView.DisplayMode getDisplayMode() {
        return BaseImDetailView.DisplayMode.DEFAULT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imPopup != null) {
            imPopup.release();
        }
    }

    @Override
    public void onRoomInfo(final GiftListInfo info) {
        // Posted to the main thread because it may build views; the target user is updated on
        // every call.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!imInitialized) {
                    createIm();
                }
                imPopup.setTargetUser(info);
            }
        });
    }

    public void showWithUser(long userId) {
        AppLog.logDebug("hsw", "RoomIm show uid=" + userId);
        if (!imInitialized) {
            createIm();
        }
        // Opens a chat with the given user, where show opens the popup itself.
        imPopup.createView().openChat(userId);
        callback.onShow();
    }

    public void show() {
        AppLog.logDebug("hsw", "RoomIm show");
        if (!imInitialized) {
            createIm();
        }
        imPopup.createView().showPopup();
        callback.onShow();
        // Only show reports a page visit; showWithUser does not.
        RemarkReporter.insertNormalPage(context, "300", "30017");
    }

    @Override
    public void onKeyboardShow(int visibleHeight) {
        super.onKeyboardShow(visibleHeight);
        // Forwarded only while the popup is showing; onHide sends the matching keyboard-down with
        // height 0.
        if (imPopup != null && imPopup.isShowing()) {
            imPopup.onKeyboardChanged(true, visibleHeight);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (imPopup != null && imPopup.isShowing()) {
            imPopup.onKeyboardChanged(false, 0);
        }
    }

    @Override
    public void onActivityResult(long req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (imPopup != null) {
            imPopup.onActivityResult(req, res, data);
        }
    }

    /**
     * Stored for a popup built later, and applied now if one already exists.
     */
    public void setDataListener(ValueConsumer<UserRecord> dataListener) {
        this.dataListener = dataListener;
        if (imPopup != null) {
            imPopup.setDataListener(dataListener);
        }
    }
}
