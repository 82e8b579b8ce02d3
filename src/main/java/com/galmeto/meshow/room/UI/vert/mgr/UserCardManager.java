package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.poplayout.UserCardPop;

/**
 * Shows a user's card in the room popup, with the operations and the follow button handed to the
 * given listeners.
 */
public class UserCardManager extends BaseManager {
    private final Context context;
    private final View anchorView;
    private final UserCardPop.OnOperationListener operationListener;
    private final UserCardPop.OnFollowListener followListener;
    private final GiftListInfo roomInfo;
    private final RoomPopup popup;

    public UserCardManager(Context context, View anchorView, UserCardPop.OnOperationListener operationListener,
                           UserCardPop.OnFollowListener followListener, GiftListInfo roomInfo, RoomPopup popup) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.operationListener = operationListener;
        this.followListener = followListener;
        this.roomInfo = roomInfo;
        this.popup = popup;
    }

    /**
     * selfOnMic says whether the current user is on the mic; fromAnchor whether the card was
     * opened from the anchor's info.
     */
    public void showUserCard(UserBean user, boolean selfOnMic, boolean fromAnchor) {
        if (user == null || popup == null) {
            return;
        }
        UserCardPop card = new UserCardPop(context, user.getUserId(), user.getNickname(), operationListener, followListener);
        popup.attachHost(card);
        popup.showAtGravity(Gravity.BOTTOM);
    }
}
