/*
 * Keeps the act list of the current room in a shared list and shows it in a popup at the bottom of
 * an anchor view. Room info, item selection and entering full screen each start a refetch through
 * RoomActListRequest on the TaskQueue. The result replaces the list under listLock, goes to the
 * callback, and updates the popup if it is showing. A Timer posts to the handler every second, and
 * the handler redraws the visible popup items under the same lock. This keeps timed redraws and
 * list replacement from overlapping. The popup is built on demand with the items list, and after
 * each dismissal the next show builds a new one.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.RoomActPop;
import com.galmeto.meshow.room.sns.httpparser.RoomActListParser;
import com.galmeto.meshow.room.sns.req.RoomActListRequest;
import com.galmeto.meshow.room.struct.RoomActItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RoomActManager extends BaseManager implements RoomListeners.StateCallback, RoomListeners.NewActorCallback {

    /**
     * Guards items and totalCount between the request's result callback and the handler's timed
     * redraw.
     */
    private final Object listLock;
    private ArrayList<RoomActItem> items;
    private final RoomCallbacks.ProgramListener callback;
    Context context;
    View anchorView;
    GiftListInfo currentRoom;
    RoomActPop popup;
    UserBean selectedItem;
    private long totalCount;
    private final int MSG_REFRESH = 1;
    /**
     * A Handler built with no Looper binds to the looper of the thread that creates the manager,
     * so the Timer thread's ticks run the redraw there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    if (isPopupShowing()) {
                        synchronized (listLock) {
                            popup.refreshVisibleItems();
                        }
                    }
                    break;
            }
        }
    };
    Timer timer;

    public UserBean getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(UserBean selectedItem) {
        this.selectedItem = selectedItem;
    }

    public RoomActManager(final Context context, View anchorView, RoomCallbacks.ProgramListener callback) {
        this.context = context;
        this.anchorView = anchorView;
        listLock = new Object();
        items = new ArrayList<RoomActItem>();
        this.callback = callback;

        // The timer fires at once and then every 1000 ms until onDestroy cancels it. A tick while
        // no popup is showing does nothing.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_REFRESH);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isPopupShowing()) {
            popup.dismiss();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onRoomInfo(GiftListInfo room) {
        this.currentRoom = room;
        synchronized (listLock) {
            // The old room's acts are dropped at once, so they are not shown while the request for
            // the new room is pending.
            if (items != null) {
                items.clear();
            }
        }
        refreshList(false);
    }

    @Override
    public void onPause() {
        if (popup != null) {
            popup.onPause();
        }
    }

    @Override
    public void onStop() {
        if (popup != null) {
            popup.onStop();
        }
    }

    public void showPopup() {
        if (currentRoom == null) {
            return;
        }
        if (popup == null) {
            // The popup is created only when none exists, with the current items and totalCount.
            popup = new RoomActPop(context, callback, items, totalCount, isTypeOne());
            popup.initViews();
        }
        popup.setAnimationStyle(R.style.AnimationRightFade);
        popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        if (callback != null) {
            // The refetch here passes true, so its result goes through refreshAndScroll. This
            // refetch happens only when a callback was given.
            refreshList(true);
            popup.onShow();
        }
        // The listener is set on every show. On dismiss it notifies the callback and clears the
        // field, so the next showPopup builds a fresh popup.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onProgram();
                }
                popup = null;
            }
        });
    }

    public void hidePopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onItemSelected(UserBean item) {
        setSelectedItem(item);
        refreshList(false);
    }

    private boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        if (fullScreen) {
            refreshList(false);
        }
    }

    /**
     * The flag picks how a showing popup takes the result: true calls refreshAndScroll, false
     * calls refreshList. The call does nothing until room info has arrived.
     */
    public void refreshList(final boolean flag) {
        if (currentRoom == null) {
            return;
        }
        // The request is keyed by the current room's user id, read when the request is built.
        RoomActListRequest task = new RoomActListRequest(context, currentRoom.getUserId(), new ResultCallback<RoomActListParser>() {
            @Override
            public void onResult(RoomActListParser values) throws Exception {
                synchronized (listLock) {
                    items.clear();
                    items.addAll(values.actList);
                    // The popup receives totalCount through setServerTime when it is showing.
                    totalCount = values.totalCount;
                    if (callback != null) {
                        callback.onList(values.actList, values.state);
                    }
                    if (isPopupShowing()) {
                        popup.setServerTime(totalCount);
                        if (flag) {
                            popup.refreshAndScroll(values.state);
                        } else {
                            popup.refreshList(values.state);
                        }
                    }
                }
            }
        });
        TaskQueue.getInstance().remove(task);
        TaskQueue.getInstance().add(task);
    }

    @Override
    public void onExit() {
        super.onExit();
        if (isPopupShowing()) {
            popup.dismiss();
            // The field is also cleared here, in addition to the dismiss listener doing so.
            popup = null;
        }
    }

}
