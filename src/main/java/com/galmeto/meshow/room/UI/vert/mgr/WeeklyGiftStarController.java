/*
 * Controls the weekly gift star view's visibility through room entry, exit, covering and explicit
 * suspend or resume calls. A suspend or resume that arrives before the room is active is stored as
 * a PendingAction, and only when auto show is enabled does onEnterRoom run the stored actions on
 * the main thread, hide before show. starVisible records the requested state, so uncovering shows
 * the view again only if it was not suspended and the view reports itself ready. Entering and
 * exiting a room both reset starVisible to true, and exiting clears the gifts and marks the room
 * inactive again.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.rank.StarRankView;
import com.galmeto.meshow.room.widget.WeeklyGiftStartView;

/**
 * 竖版 礼物之星 管理器
 */

public class WeeklyGiftStarController extends BaseManager {

    private StarRankView giftSession;

    WeeklyGiftStartView starView;

    /**
     * When false, onEnterRoom neither fills the view nor marks the room active, so stored actions
     * stay queued.
     */
    private boolean autoShowEnabled = true;
    private boolean suppressed = false;
    private boolean roomActive = false;
    /**
     * Visibility requested by suspendStar or resumeStar; onUncovered respects it.
     */
    boolean starVisible = true;
    /**
     * Each holds at most one stored action; a newer call of the same kind replaces the older one.
     * Both are cleared once run.
     */
    PendingAction showTask;
    PendingAction hideTask;
    private Context context;
    private View rootView;
    private RoomCallbacks.OnBackListener callback;
    private GiftListInfo roomInfo;

    public WeeklyGiftStarController(View anchorView, Context context,
            RoomCallbacks.OnBackListener callback) {
        this(anchorView, context, callback, true);
    }

    public WeeklyGiftStarController(View anchorView, Context context,
            RoomCallbacks.OnBackListener callback, boolean b) {
        this.rootView = anchorView;
        this.context = context;
        this.callback = callback;
        // suppressed is the inverse of the flag that also sets autoShowEnabled.
        this.suppressed = !b;
        starView = (WeeklyGiftStartView) rootView.findViewById(R.id.gift_star_view);
        setAutoShowEnabled(b);
    }

    public void setAutoShowEnabled(boolean enabled) {
        this.autoShowEnabled = enabled;
    }

    @Override
    public void onCovered(int chatFlag) {
        super.onCovered(chatFlag);
        if (starView != null)
            starView.setVisibility(View.GONE);
    }

    @Override
    public void onUncovered() {
        super.onUncovered();
        // The view is shown only when it is ready, so uncovering before its gifts are set leaves
        // it hidden.
        if (starView != null && starView.isReady() && starVisible)
            starView.setVisibility(View.VISIBLE);
    }

    public void suspendStar() {
        starVisible = false;

        // Before room entry the hide is only stored; after entry it applies at once.
        if (!roomActive) {
            hideTask = new PendingAction() {
                @Override
                public void execute() {
                    if (starView != null)
                        starView.setVisibility(View.GONE);
                }
            };
        } else {
            if (starView != null)
                starView.setVisibility(View.GONE);
        }
    }

    public void resumeStar() {
        starVisible = true;

        // Before room entry the show is only stored; after entry the view is shown at once, but
        // only when it is ready.
        if (!roomActive) {
            showTask = new PendingAction() {
                @Override
                public void execute() {
                    if (starView != null && starView.isReady())
                        starView.setVisibility(View.VISIBLE);
                }
            };
        } else {
            if (starView != null && starView.isReady())
                starView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (starView != null)
            starView.clearGifts();
        if (giftSession != null) {
            giftSession.destroy();
            giftSession = null;
        }
    }

    @Override
    public void onEnterRoom(GiftListInfo info) {

        // info is dereferenced only when auto show is enabled and the view exists.
        roomInfo = info;
        starVisible = true;
        if (autoShowEnabled) {
            roomActive = true;
            if (starView != null) {
                starView.setGifts(info.getNickname(), info.gifts);
            }
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // The hide runs before the show, so when both were stored the view ends
                    // visible if it is ready. For example, suspend and then resume before entry
                    // gives hide, then show.
                    if (hideTask != null) {
                        hideTask.execute();
                        hideTask = null;
                    }
                    if (showTask != null) {
                        showTask.execute();
                        showTask = null;
                    }
                }
            });
        }

    }

    @Override
    public void onExitRoom() {
        super.onExitRoom();
        // After exit, later suspend or resume calls are stored again until the next entry.
        roomActive = false;
        starVisible = true;
        if (starView != null) {
            starView.clearGifts();
        }
        if (giftSession != null) {
            giftSession.release();
        }
    }

}
