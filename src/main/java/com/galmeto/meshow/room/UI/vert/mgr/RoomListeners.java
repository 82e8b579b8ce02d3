package com.galmeto.meshow.room.UI.vert.mgr;

import android.graphics.Bitmap;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.http.parser.DanmakuViewInfo;
import com.galmeto.kkcommon.struct.McsServer;
import com.galmeto.kkcommon.struct.MicUserInfo;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.GiftRecordManager;
import com.galmeto.meshow.room.struct.RankInfo;
import com.galmeto.meshow.room.struct.SceneData;

import java.util.ArrayList;

/**
 * Holder for the listener types that join the room fragment and its managers, with no state of its
 * own. The fragment implements the listeners and hands them to the managers it builds; the panel
 * managers implement the Room*Listener groups.
 */
public class RoomListeners {

    /**
     * Player events from the info panel and the scene manager.
     */
    public interface PlayerListener {
        void onPlayClick();

        void onPlayStart();

        void onSceneData(SceneData data);

        void onPlayStop();

        void onShowIdChanged(long showId);
    }

    public interface UiListener {
        void onDismiss();
    }

    /**
     * The room's video shown or hidden, and full screen entered or left. It is also the
     * VideoCallback of NoVideoViewManager: a visibility change there is a video change here.
     */
    public interface VideoChangeListener extends RoomCallbacks.VideoCallback {
        void onVideoChange(boolean bShow);

        void setFullScreen(boolean fullScreen);

        @Override
        default void onVideoVisibilityChanged(boolean visible) {
            onVideoChange(visible);
        }
    }

    public interface DismissListener {
        void onDismiss();

        void onShow();
    }

    public interface GameListener {
        void onPodiumChanged(boolean podium);

        void onGameInfo(RoomGameInfo gameInfo);

        boolean isGaming();

        boolean isGameEnabled();
    }

    /**
     * Clicks on the anchor's avatar, name and follow button. The anchor info views take the same
     * listener as their RoomCallbacks.ActorCallback.
     */
    public interface AvatarListener extends RoomCallbacks.ActorCallback {
        void onAvatarClick();

        void onNameClick();

        void onFollowClick();
    }

    public interface LivePanelListener {
        void onOrientationClick(boolean portrait);

        void onShare();

        void onMore();

        void onFullScreen();

        void onSendMessage(String text);

        void onShowPanel();

        boolean checkLogin(boolean showLogin);
    }

    public interface LoginListener {
        void onLoginFailed(int code, String message, McsServer server);

        void onLoginSuccess();
    }

    public interface RoomStateProvider {
        boolean isCurrentRoom();
    }

    /**
     * Declares no methods; the fragment hands an empty one where a window listener is required.
     */
    public interface WindowListener {

    }

    public interface GiftBarListener {
        void onRotate();

        void onDanmakuSwitch(boolean on);

        void onGiftBarShown();

        void onExitClick();

        void onGiftClick();

        void onMoreClick();
    }

    public interface ChatPanelListener {
        boolean isLandscape();

        boolean checkLogin();

        void onAvatarClick();

        void onOrientation();

        void setRoomCallback(GiftRecordManager.Callback listener);

        void onChatShow(boolean show);

        void onFollow();

        void onUnfollow();

        boolean isMatching();

        boolean isCurrentRoom();

        void onShowPanel();

        void onDanmakuClick();

        void onGiftClick();

        void onShareClick();

        void onSidePanel();
    }

    public interface SlipListener {
        void onSlideUp();

        void onSlideDown();

        void onSlipStart();

        void onSlipEnd();

        void onDoubleTap(float x, float y);

        void onExit();

        boolean onSlipping(float distance);

        void onSlipRelease(float distance);

        void onPrevRoom(RoomNode roomInfo, Bitmap background);

        void onNextRoom(RoomNode roomInfo, Bitmap background);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Declares no methods, like WindowListener.
     */
    public interface OtherListener {

    }

    public interface TextSendListener {
        void onSend(String text);
    }

    public interface ChatSendListener {
        void onDanmakuClick();

        boolean canSend();

        void onBindPhone();

        boolean canInput();

        void onInputShown();

        void onChatClick();

        void onDanmakuInfo(DanmakuViewInfo danmuViewInfo);
    }

    public interface SeatListener {
        boolean checkLogin();

        void onApplyMic();

        void onSendGift(long userId, MicUserInfo info);

        void onSeatOpen(MicUserInfo info);

        void onSeatClear();

        void onSeatClose(int pos);
    }

    /**
     * GiftGuideManager reports a click on its guide and the moment the guide is shown.
     */
    public interface GiftGuideListener {
        void onGuideClick();

        void onGuideShown();
    }

    /**
     * RoomRunwayManager reports taps on its rank and guard entries, and each rank it loads. The
     * fragments hand the same listener to the rank popups, so it is also their
     * RoomCallbacks.OnUserSelectListener.
     */
    public interface OnUserSelectListener extends RoomCallbacks.OnUserSelectListener {
        void onRankClick();

        void onGuardClick();

        void onRankInfo(RankInfo rankInfo);
    }

    /**
     * PK buff events for PkPropsPanel. They arrive through VertGroupManager as the RoomInfoCallback
     * events that RoomPkFragment's socket handler forwards; the defaults below name each one.
     */
    public interface OnRoomInfoListener extends VertRoomCallback.RoomInfoCallback {
        @Override
        default void onListRefresh() {
            onRefresh();
        }

        /** 10010428: props the viewer acquired, merged into the catalog. */
        @Override
        default void onListUpdated(ArrayList<RoomItem> items) {
            onBuffsLoaded(items);
        }

        /** 10010429: the PK prop catalog. */
        @Override
        default void onListAppended(ArrayList<RoomItem> items) {
            onBuffsUpdated(items);
        }

        /** 10010431: userId, nickname, propId and actorId of a prop used. */
        @Override
        default void onItemUpdated(long id, String name, long first, long second) {
            onBuffEvent(id, name, first, second);
        }

        /** 10010401: the two sides' props. */
        @Override
        default void onPairUpdated(PagedItems first, PagedItems second) {
            onPkInfo(first, second);
        }

        /** 10010547: props held per actor. */
        @Override
        default void onUserListAppended(ArrayList<PagedItems> members) {
            onPkPropsReceived(members);
        }

        /** 10022014: propResource and the single-PK prop catalog. */
        @Override
        default void onNamedListUpdated(String name, ArrayList<RoomItem> items) {
            onBuffsSynced(name, items);
        }

        /** 10022015: code, userId, nickname, propId and actorId of a single-PK prop used. */
        @Override
        default void onIndexedItemUpdated(int index, long id, String name, long first, long second) {
            onBuffError(index, id, name, first, second);
        }

        void onRefresh();

        void onBuffsLoaded(ArrayList<RoomItem> buffs);

        void onBuffsUpdated(ArrayList<RoomItem> buffs);

        void onBuffEvent(long senderId, String senderNickName, long buffId, long receiverId);

        void onPkInfo(PagedItems left, PagedItems right);

        void onPkPropsReceived(ArrayList<PagedItems> pkProps);

        void onBuffsSynced(String reason, ArrayList<RoomItem> buffs);

        void onBuffError(int errorCode, long senderId, String senderNickName, long tagId, long receiverId);
    }

    /*
     * The groups below are opted into by the panel managers. Each manager implements only the
     * events it cares about, so every method has an empty default.
     */

    public interface StateCallback {
        default void onStop() {
        }

        default void onBackground() {
        }

        default void onForeground() {
        }
    }

    /**
     * The managers' side of VertRoomCallback.NewActorCallback: the actor on stage that the room's
     * dispatcher hands on (a program room's actor message) becomes their room info.
     */
    public interface NewActorCallback extends VertRoomCallback.NewActorCallback {
        default void setRoomInfo(UserBean userBean) {
        }

        default void onItemSelected(UserBean item) {
        }

        @Override
        default void onNewActor(UserBean actor) {
            setRoomInfo(actor);
        }
    }

    public interface RoomPanelListener {
        default void onStart() {
        }

        default void onStop() {
        }

        default void onFullVideoChanged(boolean fullVideo) {
        }

        default void onClearAll() {
        }

        default void setActorId(long actorId) {
        }

        default void setPaused(boolean paused) {
        }
    }

    /**
     * Room info as both the chat and the gift groups receive it; a manager in both groups gets it
     * once.
     */
    public interface RoomInfoReceiver {
        default void onRoomInfo(RoomInfo roomInfo) {
        }
    }

    public interface RoomGiftListener extends RoomInfoReceiver {
        default void onTimeChanged(long timeLeft) {
        }

        default void onHiddenChanged(boolean hidden) {
        }

        default void onPanelPaused() {
        }

        default void hidePanel() {
        }

        default void onPanelStateChanged(boolean visible, long timeLeft) {
        }

        default void updateRank(boolean isFollowed, long userId) {
        }

        default void onRoomState(boolean fromPush, long userId) {
        }

        default void onPageShownGuide() {
        }

        default void onPageHiddenGuide() {
        }

        default void onStateChanged(boolean isVisible, long roomId) {
        }

        default void showHelper(int rate) {
        }

        default void hideHelper() {
        }

        default void onHostPause() {
        }

        default void onHostResume() {
        }

        default void onEmpty() {
        }

        default void onRefresh() {
        }
    }

    public interface RoomChatListener extends RoomInfoReceiver {
        default void onRoomEnter() {
        }

        default void onRoomLeave() {
        }

        default void onFollowChanged(boolean follow, long roomId) {
        }

        default void onPreEnter() {
        }

        default void onPagePaused() {
        }

        default void onHeightChanged(int newHeight) {
        }

        default void setOwnerId(long ownerId) {
        }

        default void onFullScreenToggled(boolean isFullScreen) {
        }

        default void addUserMessage(String userMessage) {
        }

        default void onLoadStart() {
        }

        default void onStatusChanged(int status) {
        }

        default void onLoadEnd() {
        }

        default void onDataRequested() {
        }

        default void showRankWindow() {
        }

        default void onEnterRoom() {
        }

        default void onRoomIdle() {
        }

        default void onTabChanged(int index) {
        }

        default void scheduleRefresh() {
        }

        default void showPop() {
        }

        default void onChannelChanged(int channelId) {
        }

        default void onUserChanged(long userId) {
        }

        default void onUserStateChanged(boolean isOnline, long userId) {
        }

        default void onOffline() {
        }

        default void onOnline() {
        }

        default void onCountChanged(int onlineCount) {
        }

        default void onVideoSwitched(boolean enable, long switchDeduct) {
        }

        default void onBufferStart() {
        }

        default void onBufferEnd() {
        }

        default void onHideVideo() {
        }

        default void onResumeVideo() {
        }

        default void onVideoIndexChanged(int videoIndex) {
        }

        default void onVideoDataChanged(UserBean actor) {
        }

        default void onEnter() {
        }

        default void onIndexChanged(int index) {
        }
    }
}
