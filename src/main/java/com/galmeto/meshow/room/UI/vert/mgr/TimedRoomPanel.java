/*
 * Narrows ChatPanel to the room stored by setRoomInfo. Follow events become chat items only for
 * that room, user messages are dropped, and the periodic room check hides the panel unless
 * AppSettings marks the room as blocked. When the user follows that room, the chat is hidden and
 * the pending room check is removed; without a stored room, the superclass behaviour applies.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.chat.FollowSuccessItem;
import com.galmeto.meshow.room.sns.parser.RoomEvent;

/**
 * Chat panel that keeps its own room reference in currentActor and matches event and follow user ids
 * against its getBalance().
 */
public class TimedRoomPanel extends ChatPanel implements RoomListeners.NewActorCallback{

    private UserBean currentActor;

    public TimedRoomPanel(Context context, RoomCallback roomCallback, View convertView, ChatItem.ChatItemListener itemClickListener) {
        super(context, roomCallback, convertView, itemClickListener);
    }

    @Override
    public void setRoomInfo(UserBean userBean) {
        this.currentActor = userBean;
    }

    @Override
    public void onRoomEvent(RoomEvent event) {
        // Only successful events whose user is not online pass. With currentActor balance 100 and
        // event.userId 200, the method returns before the superclass sees the event. With 100 and
        // 100, a FollowSuccessItem is added and then the superclass runs.
        if (event.success) {
            if (!event.getUser().isOnline()) {
                if (currentActor != null) {
                    if (currentActor.getBalance() != event.userId) return;
                    FollowSuccessItem item = new FollowSuccessItem(event, itemClickListener);
                    addChatMessage(item);
                }
                super.onRoomEvent(event);
            }
        }
    }

    @Override
    protected Runnable createRoomCheckTask() {
        return new Runnable() {
            @Override
            public void run() {
                // With a stored room, the panel is hidden when isRoomBlocked is false. Without
                // one, a fresh superclass task is built and run on each call.
                if (currentActor != null) {
                    if (!AppSettings.getInstance().isRoomBlocked(currentActor.getBalance()))
                        hidePanel();
                } else {
                    TimedRoomPanel.super.createRoomCheckTask().run();
                }
            }
        };
    }

    @Override
    public void addUserMessage(String userMessage) {
        // do nothing
    }

    @Override
    protected void scheduleRoomCheck() {
        // Posts the check 130000 ms (130 s) later when a refresh is pending or the own user id
        // differs from the inherited roomInfo's getBalance().
        if (AppSettings.getInstance().isPendingRefresh() || AppSettings.getInstance().getOwnUserId() != roomInfo.getBalance()) {
            handler.postDelayed(roomCheckTask, 130000L);
        }
    }


    @Override
    public void onFollowChanged(boolean follow, long userId) {
        // A follow of the stored room hides the chat and removes roomCheckTask from mainHandler;
        // any other follow change goes to the superclass.
        if (currentActor != null && chatListener.get() != null
                && follow && userId == currentActor.getBalance()) {
            // hide
            chatListener.get().hide();
            // cancel room check
            mainHandler.removeCallbacks(roomCheckTask);
        } else {
            super.onFollowChanged(follow, userId);
        }
    }

}
