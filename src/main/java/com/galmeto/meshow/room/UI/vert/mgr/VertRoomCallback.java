/*
 * The contract for vertical-room managers. Top-level methods cover screen mode, back handling,
 * size, offset, updates, activity results, room info and the room lifecycle, and every implementer
 * must provide them. Nested interfaces group optional events, such as mic, ranking, gifts, private
 * chat and visibility, and a manager implements only the groups it needs. Many nested methods have
 * empty default bodies, so an implementer overrides only the events it uses. ScreenCaptureManager,
 * for example, takes the state and lifecycle groups, and ActorNoticeManager takes the refresh,
 * new-actor and lifecycle groups.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Intent;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.socket.parser.PkFansParser;
import com.galmeto.kkcommon.sns.socket.parser.PkStatusParser;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.Range;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.SeatInfo;
import com.galmeto.kkcommon.struct.Tag;
import com.galmeto.kkcommon.struct.UserBean;

import java.util.ArrayList;

public interface VertRoomCallback extends BaseActivity.ActivityListener {
    void setFullScreen(boolean fullScreen);
    /**
     * In the managers shown, a key event returns whether a guide was hidden, and a non-key call
     * goes to the superclass with false.
     */
    boolean handleBack(boolean isKeyEvent);

    interface RefreshCallback {
        void onRefresh();

        /**
         * An empty default, so a refresh listener such as ActorNoticeManager only has to implement
         * onRefresh.
         */
        default void onPlayerReady() {
        }
    }

    void onSizeChanged(int width, int height);

    /**
     * The room's scroll offset in pixels, forwarded by VertEventDispatcher.
     */
    void onOffsetChanged(int offset);

    /**
     * Asks the manager to refresh what it shows; forwarded by VertEventDispatcher.
     */
    void onUpdate();

    /**
     * The request code is a long. ScreenCaptureManager compares it with 100 to pick out its
     * projection result.
     */
    void onActivityResult(long requestCode, int resultCode, Intent data);

    /**
     * The first eleven methods have no body and must all be implemented; VertMicPresenter gives a
     * body only to onMicTemplate. The methods from onTabChanged on are optional.
     */
    interface MicCallback {
        void onVisibilityChanged(boolean visible);

        void onUsersChanged(long roomId, ArrayList<Long> firstUsers, ArrayList<Long> secondUsers);

        void onSeatUpdate(long userId, int value);

        void onMessage(String message);

        void onSeatChanged(long userId, int value);

        void onSeatRemoved(long userId, int value);

        void onNotice(String notice);

        void onMicTemplate(int template);

        void onIndexChanged(int index);

        void onClear();

        void onReset();

        default void onTabChanged(int index) {
        }

        default void onTextInput(String input) {
        }

        default void onAudioChanged(boolean audioOn) {
        }

        default void onUserListUpdated(long seatId, ArrayList<Long> userIds, ArrayList<Long> heads) {
        }

        default void onUserEvent(long userId, int eventCode) {
        }

        /**
         * An overload of onSeatChanged(long, int) that is told apart only by its parameters;
         * implementing one does not cover the other.
         */
        default void onSeatChanged(int size) {
        }

        default void onUserStateChanged(long userId, int state) {
        }

        default void onLiveStart() {
        }

        default void onMicLiveEnd() {
        }

        default void onUserCountChanged(long userId, int count) {
        }
    }

    interface RoomInfoCallback {
        void onIndexedItemUpdated(int index, long id, String name, long first, long second);

        void onItemUpdated(long id, String name, long first, long second);

        void onPairUpdated(PagedItems first, PagedItems second);

        void onNamedListUpdated(String name, ArrayList<RoomItem> items);

        void onListUpdated(ArrayList<RoomItem> items);

        void onListAppended(ArrayList<RoomItem> items);

        void onUserListAppended(ArrayList<PagedItems> members);

        void onListRefresh();
    }

    interface ChatCallback {
        void onItemNamed(long id, String name);

        void onTextUpdated(long id, String first, String second);

        void onTextChanged(long id, String first, String second);

        void onTagsUpdated(ArrayList<Tag> tags);
    }

    interface ActorCallback {
        void onRankScoreUpdated(long first, long second, long third);

        void onRankListUpdated(RoomInfo roomInfo);

        void onRankTopChanged(long userId);

        void onUserRankUpdated(long userId, int rank);

        void onRankChanged(int rank);

        void onRankRefresh();
    }

    interface NewActorCallback {
        /**
         * Both methods default to nothing. ActorNoticeManager overrides only onNewActor.
         */
        default void onNewActor(UserBean actor) {
        }

        default void onRoomChanged(UserBean newRoom) {
        }
    }

    interface FollowCallback {
        void onFollowPairUpdated(long first, long second);

        void onGiftReceived(long first, long second, String firstText, String secondText);

        void onGiftTotalUpdated(long first, long second);

        void onGiftNamed(long id, String first, String second);

        void onGiftSent(long id);

        default void onGiftCountUpdated(long userId, long amount) {
        }
    }

    interface LifecycleCallback {
        /**
         * Every method here has an empty default. ScreenCaptureManager stops recording on detach
         * and leaves attach empty.
         */
        default void onDetach() {
        }
        default void onAttach() {
        }
        default void onPageIndexChanged(int index) {
        }

        default void onEnterRoom() {
        }

        default void onLeaveRoom() {
        }
    }

    interface VisibilityCallback {
        default void onVisible() {
        }

        default void onInvisible() {
        }

        /**
         * ActorNoticeManager's override with this signature treats the long as an owner id, not a
         * time.
         */
        default void onTimedVisibility(boolean visible, long time) {
        }

        default void onStart() {
        }

        default void onStop() {
        }
    }

    interface PopCallback {
        void onPrivateMessage(long first, long second, String firstText, String secondText);
        void onPrivateChatOpened(long userId);
        void onPrivateChatClosed(long userId);
        void onPrivateChatStarted(long userId);
        void onPrivateMessageRead(long userId, int value);
        void onPrivateChatEnded(long userId);
        void onPrivateMessageDeleted(long userId, int value);
        void onPrivateMessageSent(long userId, int value);

        void onPrivateChatCount(int count);
    }

    interface StateCallback {
        default void onPrepare() {
        }

        /**
         * The only method in this group without a default. ScreenCaptureManager uses it to stop
         * recording and reset its popup.
         */
        void onPause();

        default void onShow() {
        }

        default void onShown() {
        }
    }

    void onRoomInfo(GiftListInfo roomInfo);

    interface AutoJumpCallback {
        /**
         * Both methods must be implemented. AutoJumpManager caches the user's room on a user
         * change and relayouts its logo on setHidden.
         */
        void onUserChanged(long userId);
        void setHidden(boolean hidden);

        default void onFollowChanged(long userId) {
        }

        default void onMicChanged(boolean ready) {
        }
    }

    interface SocketCallback {
        void onSeatPairUpdated(long first, long second);

        void onSeatUsersUpdated(long roomId, ArrayList<Badge> badges);

        void onSeatStateUpdated(PkStatusParser parser);

        void onSeatAction(PkFansParser parser);

        void onRoomRank(RoomInfo roomInfo);

        void onSeatInfoUpdated(Range range);
        void onSeatLocked(long userId, int value);

        default void onRoomInfoUpdated(RoomInfo info) {
        }
    }

    interface VertGiftCallback {
        void onListIndexChanged(int index);

        void onThreeIntEvent(int first, int second, int third);

        void onSelectionChanged(int index);

        /**
         * Same signature as RefreshCallback.onRefresh, so a class implementing both interfaces
         * meets both with one method.
         */
        void onRefresh();

        void onReload();

        void onPanelChanged(RoomInfo pkInfo);
    }

    void onResume();

    void onDestroy();

    int getState();

    /**
     * In ScreenCaptureManager, onExit also releases the projection and reports recording off,
     * while onLiveEnd only stops recording and resets the popup.
     */
    void onExit();
    void onLiveEnd();
}
