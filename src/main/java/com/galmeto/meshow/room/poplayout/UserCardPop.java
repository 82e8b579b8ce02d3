/*
 * Builds a user card view for RoomPopup on the first request. Each button click becomes an
 * onOperation call with a fixed type code, the card's user id and nickname, and the isSelf flag.
 * isSelf is decided once at construction by comparing the user id with the current user. The
 * follow button goes to OnFollowListener, and its selected state follows AppSettings whenever
 * refreshFollow runs. recycle drops the views and reports onClosed, and a later getBarView
 * inflates a fresh card.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.struct.FriendInfo;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

/**
 * A user's card in the room, shown at the bottom through RoomPopup. Each button reports an
 * operation type to the OnOperationListener: -1 user page, 1 set manager, 2 kick, 3 mute,
 * 4 report, 5 mention in public chat, 8 close, 9 family. The follow button goes to the
 * OnFollowListener. Operations on users other than oneself are hidden on one's own card.
 */
public class UserCardPop implements TitleBar {

    public interface OnOperationListener {
        void onOperation(int type, long userId, String nickname, boolean isSelf, String extra, boolean flag);

        void onClosed();

        void onAddFriend(FriendInfo info);

        void onRemoveFriend(FriendInfo info);
    }

    public interface OnFollowListener {
        void onFollow(long userId);
    }

    private final Context context;
    private final long userId;
    private final String nickname;
    private final boolean isSelf;
    private final OnOperationListener operationListener;
    private final OnFollowListener followListener;
    private View rootView;
    private TextView followButton;

    public UserCardPop(Context context, long userId, String nickname,
                       OnOperationListener operationListener, OnFollowListener followListener) {
        this.context = context;
        this.userId = userId;
        this.nickname = nickname;
        // Computed once; getBarView uses it to hide the operation layout and the follow button on
        // one's own card.
        this.isSelf = AppSettings.getInstance().getCurrentUserId() == userId;
        this.operationListener = operationListener;
        this.followListener = followListener;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public View getBarView() {
        // Inflated once; later calls return the same view until recycle clears it.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_user_card_pop, null);
            ((TextView) rootView.findViewById(R.id.name)).setText(nickname);
            ((TextView) rootView.findViewById(R.id.user_id)).setText(String.valueOf(userId));
            // Both the card background and the close button send type 8.
            bindOperation(R.id.card_root, 8);
            bindOperation(R.id.close_btn, 8);
            bindOperation(R.id.avatar, -1);
            bindOperation(R.id.manager_btn, 1);
            bindOperation(R.id.kick_btn, 2);
            bindOperation(R.id.mute_btn, 3);
            bindOperation(R.id.report_btn, 4);
            bindOperation(R.id.mention_btn, 5);
            bindOperation(R.id.family_btn, 9);
            // The card's own click closes it; the panel consumes clicks on its blank parts.
            rootView.findViewById(R.id.card_panel).setOnClickListener(v -> {
            });
            followButton = (TextView) rootView.findViewById(R.id.follow_btn);
            // Only the id is passed on; the button's new state shows once refreshFollow runs.
            followButton.setOnClickListener(v -> {
                if (followListener != null) {
                    followListener.onFollow(userId);
                }
            });
            // On one's own card the whole operation layout and the follow button are gone.
            int othersOnly = isSelf ? View.GONE : View.VISIBLE;
            rootView.findViewById(R.id.operation_layout).setVisibility(othersOnly);
            followButton.setVisibility(othersOnly);
            // Sets the button's first state here, because refreshFollow does nothing before the
            // button exists.
            refreshFollow();
        }
        return rootView;
    }

    /**
     * Shows the follow button's state after a follow or unfollow.
     */
    public void refreshFollow() {
        // The button is null before getBarView and after recycle, so a call at those times does
        // nothing.
        if (followButton != null) {
            followButton.setSelected(AppSettings.getInstance().isFollowed(userId));
        }
    }

    private void bindOperation(int viewId, final int type) {
        rootView.findViewById(viewId).setOnClickListener(v -> {
            if (operationListener != null) {
                // extra is null and flag is false for every button bound here.
                operationListener.onOperation(type, userId, nickname, isSelf, null, false);
            }
        });
    }

    @Override
    public void recycle() {
        rootView = null;
        followButton = null;
        // onClosed is reported on every recycle, even when the view was never built.
        if (operationListener != null) {
            operationListener.onClosed();
        }
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getRightTextColor() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getBackgroundColor() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getTitleColor() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return ResourceUtil.getDrawableRes(R.drawable.kk_bg_transparent);
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }
}
