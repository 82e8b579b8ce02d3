package com.galmeto.meshow.room.UI.vert.mgr;

import android.graphics.Bitmap;
import android.view.View;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.parser.CheckInParser2;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomStateData;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.meshow.room.PendingMessageHolder;
import com.galmeto.meshow.room.struct.HotRoomInfo;
import com.galmeto.meshow.room.struct.RoomSummary;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.GiftAnimationType;

/**
 * Holder for the room callback and listener types, with no state of its own. Each Base or Wrapper
 * class forwards calls to the delegate given at construction.
 */
public class RoomCallbacks {

    /**
     * MarkerListener and the other empty interfaces here declare no methods, so implementing them
     * adds no code.
     */
    public interface MarkerListener {

    }

    public interface DataCallback {

    }

    /**
     * GiftPlayManager plays a gift only when a checker is set and canPlay returns true.
     */
    public interface StateChecker {
        boolean canPlay();
    }

    public interface MarkerCallback {

    }

    public interface RoomEventListener {

    }

    public interface RoomEventCallback {

        void onType(int type);

        void onRoomIdChanged(long id);

        void onRoomInfo(RoomInfo info);

        void onGiftSent(Gift gift, RoomMember member, int total);

        void onRoomInfoUpdate(RoomInfo info, Badge member);

        void onMessage(String s, String s1);

        void onStatus(boolean b, int i, boolean full);

        void onStart();

        void onRefresh();

        boolean isReady();

        void onRoomBind(RoomInfo info);

        void onClear();

        void onPause();

        void onRoomExit(RoomInfo info);

        void onRoomEnter(RoomInfo info);

        void onEnd();

        void onRoomLoaded(RoomInfo info);

        boolean isLoading();

        View getView();

        void onRoomUpdate(RoomInfo info);

        void onUserChanged(long userId);

        void onRoomChanged(RoomInfo info);

        void onIndexChanged(int index);

        void onOwnerChanged(long r);

        void onFollowChanged(long id);

        void onSelect(long id);

        void onNameChanged(long id);
    }

    public interface RoomCallback {

        void onStart();

        void onUserLoad(long uid);

        void onEnd();

        void onClose();
    }

    public interface ToggleCallback {
        void onToggle();

        void onToggleChanged(boolean visible);

        void onReset();
    }

    public interface OnUserSelectListener {

        void onSelect();

        void onRefresh(long id);

        void onChange(HotRoomInfo info);

        void onClose();

        void onShow();
    }

    public interface SimpleCallback {

        void onTrigger();
    }

    public interface SnsListener {
        void onSnsResult(CheckInParser2 parser);

        boolean isLoggedIn();

        void onRefresh();

        boolean isBusy();

        void onFinish();

        void onCancel();
    }

    public interface SnsListenerExt extends SnsListener {
        void onClick();
    }

    public interface RoomInfoListener {

    }

    public interface RoomStateProvider {
        RoomStateData getRoomState();
    }

    public interface EmptyCallback {

    }

    public interface EmptyListener {

    }

    public interface ChatInputCallback {

        void onInputFocus();

        void onInputText(String text);

        void onInputEnable(boolean enable);

        void onSend();

        boolean onKeyEvent(boolean hasKey);

        void onClear();

        void onHide();
    }

    public interface ChatCallback {

        void onMessage(PendingMessageHolder.PendingMessage message);

        void setEnabled(boolean enabled);

        boolean isShowing();

        boolean isLocked();

        void onOpen();

        void onClose();

        void onPageShow();

        void onPageHide();

        boolean canSend();

        boolean hasInput();

        void onKeyboardUp();

        void onKeyboardDown();

        void onRefresh();

        void onReset();

        void onRelease();
    }

    public interface GiftPlayCallback {

        void onGiftPlay(GiftAnimationType animationType, String path, int animationCount);
    }

    public interface GiftGuideListener {

        void onShow();

        void onHide();
    }

    public interface ProgramListener {

        void onProgram();

        void onSelected(RoomSummary summary);

        void onList(List<RoomSummary> list, long id);
    }

    public interface ShowCallback {

        boolean canShow();

        void onShow();

        void onHide();

        void onDestroy();

        void onExit();

        void reset();
    }

    public interface GameInfoCallback {
        void onGameInfo(RoomGameInfo gameInfo);

        void onEnable(boolean show);

        boolean isEnabled();

        boolean isActive();
    }

    public interface PopupCallback {

        void onIndexSelect(int index);

        void onPopupShow(long roomId1, PopupData info);

        void onDataLoad(PopupData info);

        boolean canShow();

        void onHide();

        void onDismiss();

    }

    public interface MemberCallback {

        void onRefresh();

        void onMemberEnter(long nameId, String name, RoomItem item, long nation, boolean isOwner,
                           Badge badgeA, Badge badgeB, Badge badgeE);

        void onMemberEnterSimple(long nameId, String name, RoomItem item,
                                 boolean hide, boolean isOwner, boolean isFollow);

        void onListLoaded(ArrayList<RoomItem> list);

        Badge getBadgeA();

        void onListAppended(ArrayList<RoomItem> list);

        Badge getBadgeB();

        Badge getBadgeC();

        Badge getBadgeD();

        Badge getBadgeE();

        int getCount();
    }

    public interface ClearCallback {

        void onClear();
    }

    public interface NameClickCallback {
        void onIndexChanged(int index);

        void onItemChecked(int index, boolean checked);

        void onUserSelect(long uid);

        boolean isEnabled();

        void onShow();

        void onHide();

        void onRefresh();

        void onReset();

        void onBack();

        void onNameClick(long uid, String name);

    }

    public interface TextCallback {
        void onText(String text);
    }

    public interface BottomPanelCallback {

        void onStart();

        void onTabChanged(int index);

        void onSizeChanged(int width, int height);

        void onScroll(long nid, int y);

        void onMemberClick(RoomMember mb);

        void onVisibleChanged(boolean visible);

        boolean isFull();
    }

    public interface PanelCallback {

        void onOpen();

        void onClose();
    }

    public interface ClickCallback {

        void onClick();

        void onAvatarClick();

        void onNameClick();
    }

    public interface PanelActionCallback {
        boolean onCheck();

        void onClick();

        void onStart();

        void onProgress(int nodeId, int left, int total, int diff);

        void onStop();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isShow);
    }

    /**
     * ViewPanel calls onShow after opening the chat or popup, and onClose when the popup's close
     * listener fires.
     */
    public interface ImCallback {
        void onShow();

        void onClose();
    }

    public interface ToolCallback {
        void onAction();

        void onShare(int shareType, String name, ShareContent content);
    }

    /**
     * Does not implement isActive, so concrete subclasses must. Calls are forwarded with no null
     * check, so a null delegate throws on the first call.
     */
    public abstract static class GameInfoCallbackBase implements GameInfoCallback {

        GameInfoCallback delegate;

        public GameInfoCallbackBase(GameInfoCallback callback) {
            delegate = callback;
        }

        @Override
        public void onGameInfo(RoomGameInfo gameInfo) {
            delegate.onGameInfo(gameInfo);
        }

        @Override
        public void onEnable(boolean show) {
            delegate.onEnable(show);
        }

        @Override
        public boolean isEnabled() {
            return delegate.isEnabled();
        }
    }

    /**
     * Forwards all seven calls unchanged. The delegate must be non-null or the first call throws.
     */
    public abstract static class BottomPanelCallbackBase implements BottomPanelCallback {
        BottomPanelCallback delegate;

        public BottomPanelCallbackBase(BottomPanelCallback cb) {
            delegate = cb;
        }

        @Override
        public void onStart() {
            delegate.onStart();
        }

        @Override
        public void onTabChanged(int index) {
            delegate.onTabChanged(index);
        }

        @Override
        public void onSizeChanged(int width, int height) {
            delegate.onSizeChanged(width, height);
        }

        @Override
        public void onScroll(long nid, int y) {
            delegate.onScroll(nid, y);
        }

        @Override
        public void onMemberClick(RoomMember mb) {
            delegate.onMemberClick(mb);
        }

        @Override
        public void onVisibleChanged(boolean visible) {
            delegate.onVisibleChanged(visible);
        }

        @Override
        public boolean isFull() {
            return delegate.isFull();
        }
    }

    /**
     * Forwards every ChatCallback call with no null check on the delegate.
     */
    public abstract static class ChatCallbackBase implements ChatCallback {

        ChatCallback delegate;

        public ChatCallbackBase(ChatCallback c) {
            delegate = c;
        }

        @Override
        public boolean isShowing() {
            return delegate.isShowing();
        }

        @Override
        public boolean isLocked() {
            return delegate.isLocked();
        }

        @Override
        public void onOpen() {
            delegate.onOpen();
        }

        @Override
        public void onClose() {
            delegate.onClose();
        }

        @Override
        public void onMessage(PendingMessageHolder.PendingMessage message) {
            delegate.onMessage(message);
        }

        @Override
        public void setEnabled(boolean enabled) {
            delegate.setEnabled(enabled);
        }

        @Override
        public void onPageHide() {
            delegate.onPageHide();
        }

        @Override
        public void onPageShow() {
            delegate.onPageShow();
        }

        @Override
        public boolean canSend() {
            return delegate.canSend();
        }

        @Override
        public boolean hasInput() {
            return delegate.hasInput();
        }

        @Override
        public void onKeyboardUp() {
            delegate.onKeyboardUp();
        }

        @Override
        public void onKeyboardDown() {
            delegate.onKeyboardDown();
        }

        @Override
        public void onRefresh() {
            delegate.onRefresh();
        }

        @Override
        public void onReset() {
            delegate.onReset();
        }

        /**
         * Has no delegate counterpart; every concrete chat callback must supply it.
         */
        public abstract void onUserClick(long userId);

        @Override
        public void onRelease() {
            delegate.onRelease();
        }
    }

    public interface ExtraCallback {

    }

    /**
     * Forwards all three clicks; a null delegate throws on the first call.
     */
    public abstract static class ClickCallbackBase implements ClickCallback {

        ClickCallback delegate;

        public ClickCallbackBase(ClickCallback cb) {
            delegate = cb;
        }

        @Override
        public void onAvatarClick() {
            delegate.onAvatarClick();
        }

        @Override
        public void onNameClick() {
            delegate.onNameClick();
        }

        @Override
        public void onClick() {
            delegate.onClick();
        }
    }

    /**
     * Forwards every gesture call with no null check on the delegate.
     */
    public abstract static class GestureCallbackBase implements GestureCallback {

        GestureCallback delegate;

        public GestureCallbackBase(GestureCallback g) {
            delegate = g;
        }

        @Override
        public void onStart() {
            delegate.onStart();
        }

        @Override
        public void onEnd() {
            delegate.onEnd();
        }

        @Override
        public void onPress() {
            delegate.onPress();
        }

        @Override
        public void onCancel() {
            delegate.onCancel();
        }

        @Override
        public void onScroll(float dx, float dy) {
            delegate.onScroll(dx, dy);
        }

        @Override
        public void onRelease() {
            delegate.onRelease();
        }

        /**
         * The delegate's answer is returned unchanged, so the delegate alone decides the result.
         */
        @Override
        public boolean onFling(float velocityX) {
            return delegate.onFling(velocityX);
        }

        @Override
        public void onTouchMove(float rawX) {
            delegate.onTouchMove(rawX);
        }

        @Override
        public void onNodeLoad(RoomNode node, Bitmap bitmap) {
            delegate.onNodeLoad(node, bitmap);
        }

        @Override
        public void onNodeUpdate(RoomNode node, Bitmap bitmap) {
            delegate.onNodeUpdate(node, bitmap);
        }
    }

    public interface GestureCallback {

        void onStart();

        void onScroll(float dx, float dy);

        void onNodeLoad(RoomNode node, Bitmap bitmap);

        boolean onFling(float velocityX);

        void onEnd();

        void onTouchMove(float rawX);

        void onNodeUpdate(RoomNode node, Bitmap bitmap);

        void onPress();

        void onCancel();

        void onRelease();
    }

    /**
     * Adds start and visibility events on top of the lifecycle calls.
     */
    public interface ExtendedStateCallback extends LifecycleCallback {

        void onStart();

        void onVisibility(boolean visible);
    }

    /**
     * Still leaves onStop, inherited from LifecycleCallback, and onReady for subclasses to
     * implement.
     */
    public abstract static class AbstractStateCallback extends StateCallbackWrapper {
        public AbstractStateCallback(ExtendedStateCallback callback) {
            super(callback);
        }

        public abstract void onReady();
    }

    /**
     * Forwards pause, resume, destroy, start and visibility. onStop is not forwarded and must come
     * from a subclass. There is no null check on the delegate.
     */
    public abstract static class StateCallbackWrapper implements ExtendedStateCallback {
        ExtendedStateCallback delegate;

        public StateCallbackWrapper(ExtendedStateCallback c) {
            delegate = c;
        }

        @Override
        public void onPause() {
            delegate.onPause();
        }

        @Override
        public void onResume() {
            delegate.onResume();
        }

        @Override
        public void onDestroy() {
            delegate.onDestroy();
        }

        @Override
        public void onStart() {
            delegate.onStart();
        }

        @Override
        public void onVisibility(boolean visible) {
            delegate.onVisibility(visible);
        }
    }

    public interface LifecycleCallback {

        void onPause();

        void onResume();

        void onDestroy();

        void onStop();
    }

    /**
     * Unlike the other bases, it tolerates a null delegate, turning every call into a no-op. It
     * implements all four calls but is still abstract, so it is used only through subclasses.
     */
    public abstract static class LifecycleCallbackBase implements LifecycleCallback {

        LifecycleCallback delegate;

        public LifecycleCallbackBase(LifecycleCallback c) {
            this.delegate = c;
        }

        @Override
        public void onPause() {
            if (delegate != null) delegate.onPause();
        }

        @Override
        public void onStop() {
            if (delegate != null) delegate.onStop();
        }

        @Override
        public void onResume() {
            if (delegate != null) delegate.onResume();
        }

        @Override
        public void onDestroy() {
            if (delegate != null) delegate.onDestroy();
        }
    }

    public interface SingleCallback {
        void onTrigger();
    }

    public interface GiftGuideListenerExt {
        void onHDGiftAdd();
    }

}
