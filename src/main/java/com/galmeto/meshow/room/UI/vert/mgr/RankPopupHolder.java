/*
 * Owns the room's rank-related popups, all shown at the bottom of one anchor view, and keeps them
 * in step with room state. The rank layout and sns popup are built lazily by the show methods and
 * reused with a new room id on later shows. onRoomInfo, posted to the main thread, records the
 * room and dismisses open popups when the room's user id changes, while load start and end toggle
 * the loading flag handed to the rank layout. Exit, resume, destroy and dismissIfShowing release
 * popups so later shows build new ones, and parser and data events go to whichever popups exist.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.rank.RoomRankLayout;
import com.galmeto.meshow.room.rank.SnsPopup;
import com.galmeto.meshow.room.represent.RepresentPopup;
import com.galmeto.meshow.room.sns.parser.ArtistMessage;
import com.galmeto.meshow.room.sns.parser.RoomFansParser;
import com.galmeto.meshow.room.sns.parser.RoomIndexParser;
import com.galmeto.meshow.room.struct.HotRoomInfo;

public class RankPopupHolder extends BaseManager  implements VertRoomCallback.StateCallback,RoomListeners.RoomChatListener{
    protected RoomCallbacks.OnUserSelectListener roomCallback;
    protected Context context;
    protected View anchorView;
    private SnsPopup snsPopup;
    private RoomRankLayout mainPopup;
    private RepresentPopup secondPopup;
    private HotRoomInfo roomStruct;
    private boolean pendingShow;

    /**
     * Set only by onRoomInfo when the user id changes; showMainPopup does nothing until it is set.
     */
    protected GiftListInfo roomInfo;
    /**
     * True between onLoadStart and either onLoadEnd or the next onRoomInfo; passed to the rank
     * layout's loaded flags unless in full-screen mode.
     */
    private boolean loading = false;
    private long lastUserId;
    private BaseRoomFragment roomListener;
    public RankPopupHolder(View anchorView, Context ctx, RoomCallbacks.OnUserSelectListener roomCallback, BaseRoomFragment fragment) {
            this.context = ctx;
            this.anchorView = anchorView;
            this.roomCallback = roomCallback;
            this.roomListener = fragment;
    }
    /**
     * Passed as the first loaded flag each time showMainPopup runs.
     */
    private boolean pendingFlag = false;
    public void setPendingFlag(boolean loading) {
        this.pendingFlag = loading;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped along with the popups, so the holder keeps no context or view
        // after destroy.
        context = null;
        anchorView = null;
        if (mainPopup != null) {
            mainPopup.dismiss();
            mainPopup = null;
        }
        if (snsPopup != null) {
            snsPopup.dismiss();
            snsPopup = null;
        }
        if (secondPopup != null) {
            secondPopup.dismiss();
            secondPopup = null;
        }
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        final GiftListInfo info = roomInfo;
        // The work is posted so that popup dismissal and field updates happen on the main thread
        // whatever the caller's thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Null info or the same user id leaves the popups open and the stored info
                // unchanged; a new id dismisses them but keeps the instances for reuse.
                if (info != null && lastUserId != info.getUserId()) {
                    if (mainPopup != null) {
                        mainPopup.dismiss();
                    }
                    if (snsPopup != null) {
                        snsPopup.dismiss();
                    }
                    if (secondPopup != null) {
                        secondPopup.dismiss();
                    }
                    lastUserId = info.getUserId();
                    RankPopupHolder.this.roomInfo = info;
                }
                // Runs for every call, including null info, and ends any loading state.
                loading = false;
            }
        });
    }

    @Override
    public void onLoadStart() {
        if (mainPopup != null) {
        }
        this.loading = true;
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onLoadEnd() {
        this.loading = false;
    }

    @Override
    public void onExit() {
        if (mainPopup != null) {
            mainPopup.dismiss();
            mainPopup = null;
        }
        if (snsPopup != null) {
            snsPopup.dismiss();
            snsPopup = null;
        }
        if (secondPopup != null) {
            secondPopup.dismiss();
            secondPopup = null;
        }
    }

    @Override
    public void onResume() {
        // Resuming drops the hot room data and all popups, so the next show builds them again from
        // current state.
        if (roomStruct != null)
            roomStruct = null;
        if (mainPopup != null) {
            mainPopup.dismiss();
            mainPopup = null;
        }
        if (snsPopup != null) {
            snsPopup.dismiss();
            snsPopup = null;
        }
        if (secondPopup != null) {
            secondPopup.dismiss();
            secondPopup = null;
        }
    }
    private boolean fullScreenMode = false;
    /**
     * Enabled popups show their tab indicator whatever the manager type.
     */
    public void setEnabled(boolean enabled) {
        this.pendingShow = enabled;
    }
    /**
     * A rank in this room changed; a showing main popup loads its rank data again.
     */
    public void updateRank(long userId) {
        if (mainPopup != null && mainPopup.isShowing()) {
            mainPopup.loadRankData();
        }
    }
    public void setRoomStruct(HotRoomInfo roomStruct) {
        this.roomStruct = roomStruct;
        if (mainPopup != null && mainPopup.isShowing()) {
            mainPopup.updateHotView(this.roomStruct);
        }
    }
    public void showMainPopup() {
        if (roomInfo != null) {
            if(mainPopup == null) {
                // The first show builds the layout with the manager type; later shows only
                // retarget the existing layout to the current room's user id.
                mainPopup = new RoomRankLayout(context, roomInfo, roomCallback, roomListener, getManagerType());
            } else {
                mainPopup.setRoomId(roomInfo.getUserId());
            }
            if (isTypeTwo() || pendingShow)
                mainPopup.enableIndicator();
            mainPopup.setHotInfo(roomStruct);
            // In full-screen mode the second flag is always true; otherwise it mirrors loading.
            if (fullScreenMode)
                mainPopup.setLoadedFlags(pendingFlag, true);
            else
                mainPopup.setLoadedFlags(pendingFlag, loading);
            mainPopup.setAnimationStyle(R.style.AnimationRightFade);
            mainPopup.showAtBottom(anchorView);
        }
    }
    public void showSecondaryPopup() {
        if (snsPopup == null) {
            // Built and retargeted the same way as the main popup, using roomInfo for the user id.
            snsPopup = new SnsPopup(context, roomInfo, roomCallback, roomListener);
        } else {
            snsPopup.setRoomId(roomInfo.getUserId());
        }
        if (isTypeTwo() || pendingShow)
            snsPopup.enableIndicator();
        snsPopup.setAnimationStyle(R.style.AnimationRightFade);
        snsPopup.showAtBottom(anchorView);
    }
    public void bindSnsCallback(ArtistMessage message) {
        if (message != null && snsPopup != null) {
            snsPopup.bindCallback(message);
        }
    }
    public void updateUserPair(long vstId, long anchorId) {
        if (snsPopup != null && vstId > 0 && anchorId > 0) {
            snsPopup.updateUserPair(vstId, anchorId);
        }
    }
    /**
     * The same fan list feeds the rank layout's rank data and the sns popup.
     */
    public void onSnsStateChanged(RoomFansParser parser) {
        if (mainPopup != null) {
            mainPopup.setRankData(parser.getFans());
        }
        if (snsPopup != null) {
            snsPopup.setFans(parser.getFans());
        }
    }
    public void onSnsInfoChanged(RoomIndexParser parser) {
        if (mainPopup != null) {
            mainPopup.sendRankMessage(parser);
        }
        if (snsPopup != null) {
            snsPopup.applyIndex(parser);
        }
    }
    /**
     * Only popups that are currently showing are dismissed and released; hidden ones stay for
     * reuse.
     */
    public void dismissIfShowing() {
        if (mainPopup != null && mainPopup.isShowing()) {
            mainPopup.dismiss();
            mainPopup = null;
        }
        if (snsPopup != null && snsPopup.isShowing()) {
            snsPopup.dismiss();
            snsPopup = null;
        }
        if (secondPopup != null && secondPopup.isShowing()) {
            secondPopup.dismiss();
            secondPopup = null;
        }
    }
    public boolean isAnyShowing() {
        // When the rank layout exists, its state alone decides; the sns popup is checked only
        // without it, and the represent popup only without both.
        return mainPopup != null ? mainPopup.isShowing() : (snsPopup != null ? snsPopup.isShowing() : secondPopup != null && secondPopup.isShowing());
    }

    /**
     * Forwarded to the rank layout and the represent popup; the sns popup does not receive it.
     */
    @Override
    public void onDataRequested() {
        if (mainPopup != null) {
            mainPopup.onDataRequested();
        }
        if (secondPopup != null) {
            secondPopup.onDataRequested();
        }
    }

    @Override
    public void showRankWindow() {
        if (mainPopup != null) {
            mainPopup.showRankWindow();
        }
        if (secondPopup != null) {
            secondPopup.showRankWindow();
        }
    }
}
