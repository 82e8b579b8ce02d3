package com.galmeto.meshow.room.UI.vert.mgr;

import android.graphics.Bitmap;
import android.view.View;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.parser.CheckInTaskListParser;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomStateData;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.PendingMessageHolder;
import com.galmeto.meshow.room.struct.HotRoomInfo;
import com.galmeto.meshow.room.struct.RoomActItem;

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

        /**
         * RoomMenuManager ignores the stealth entry while a check is in progress and marks one
         * started when its tip is shown.
         */
        boolean isChecking();

        void setChecking(boolean checking);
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
        void onSnsResult(CheckInTaskListParser parser);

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

    /**
     * What ChatPanel and its input bar ask of the room: sending, the emotion panel, the login and
     * verification checks.
     */
    public interface ChatInputCallback {

        void collapseInput();

        void sendMessage(String message);

        void onEmotionClick(boolean emotionShown);

        void showVerifyPrompt();

        boolean checkLogin(boolean showLogin);

        void hideEmotionPanel();

        void showEmotionPanel();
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

        void onSelected(RoomActItem summary);

        void onList(List<RoomActItem> list, long id);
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

        void onPopupShow(long roomId, PopupData info);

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
        void onPopupDestroyed(int type);

        void onShowInfo(int position, boolean isFromKick);

        void onUserSelected(long uid);

        boolean canOperate();

        void onFollow();

        void onPatrol();

        void onClosePopup();

        void onShowRank();

        void onShowOption();

        void onNameClick(long uid, String name);

        /**
         * The guard buying popup's help items (intro, medal, seat, car, ...) were clicked.
         */
        void onGuardIntroClick();

        /**
         * Top-up was asked for from the guard buying popup (balance below the price).
         */
        void onFillMoneyClick();

        /**
         * The guard was bought; user is the buyer's own profile.
         */
        void onGuardBought(UserBean user);

        /**
         * The guard buying popup closed with nothing bought.
         */
        void onCloseWithoutBuy();

        /**
         * The button of the guard rank popup's empty page was clicked.
         */
        void onNoneButtonClick();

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

    /**
     * What the gift panel (BaseGiftPanel and its controllers) asks of the room: onOpen when the
     * panel is asked to show, onClose when its popup really closes (not when it only steps aside
     * for the number input).
     */
    public interface PanelCallback {

        void onOpen();

        void onClose();

        /**
         * True while the user still has to log in (the login is then opened); the panel holds back
         * the click or send that asked.
         */
        boolean isBusy();

        /**
         * The money text of the gift popup was clicked on a tab whose money is not the balance.
         */
        void onGiftIconClick();

        /**
         * Shows or hides the room's mark for free (stock) gifts waiting to be sent.
         */
        void setPanelVisible(boolean visible);

        /**
         * The gift number input was closed.
         */
        void onPanelCleared();

        /**
         * The first recharge offer, tried once when the gift panel opens after the first login.
         */
        void showRecharge();

        /**
         * A win collected during a gift combo, handed on when the combo ends.
         */
        void enqueuePending(PendingMessageHolder.PendingMessage message);

        /**
         * Whether the room still takes the panel's posted messages.
         */
        boolean canHandle();

        /**
         * The gift number input was shown, with the soft keyboard on it.
         */
        void onGiftNumInputShown();

        /**
         * True while the gift panel may not open.
         */
        boolean isPanelDisabled();

        /**
         * The gift popup went away, also when it only steps aside for the number input.
         */
        void onGiftPopDismiss();

        /**
         * The combo (continue) button finished fading in.
         */
        void onContinueViewShown();

        /**
         * The combo (continue) button finished fading out.
         */
        void onContinueViewHidden();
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

    /*
     * Listener types of the vertical room fragments and their managers. The fragment, or an
     * anonymous class it builds, implements each of them and hands it to the manager that calls it.
     */

    public interface OnBackListener {
        void onBack();
    }

    /**
     * Declares no methods; VertFragment hands an empty one to LiveEventManager.
     */
    public interface BarListener {

    }

    /**
     * Declares no methods; MicVertFragment keeps an empty one.
     */
    public interface EmptyRoomCallback {

    }

    public interface ActorProvider {
        UserBean getActor();
    }

    /**
     * GiftPanelManager selects the gift target through this when the panel callback also
     * implements it.
     */
    public interface GiftTargetCallback {
        void selectGiftTarget(long userId);
    }

    /**
     * RoomInfoClickView casts its listener to this when the info area is clicked.
     */
    public interface HostCallbacks {
        void onInfoClick();
    }

    /**
     * The room's permission listener, handed to the mic presenters as their MicControlCallback.
     */
    public interface PermissionHandler extends MicControlCallback {
    }

    /**
     * The fragment's PK prop callback as PkPropsPanel calls it; the panel takes it as a
     * PkPropsCallback.
     */
    public interface MysteryGiftCallback extends PkPropsCallback {

    }

    public interface PkViewCallback {
        void onSendGift(Gift gift, RoomMember roomMember, int chatId);

        boolean checkLogin();

        void onUserInfoRequest(long userId);

        void onRoomInfo(RoomInfo roomInfo);

        void refreshGiftPanel();

        void onPkViewShown();

        void onPkViewHidden();

        void hidePlayer();

        void showPlayer();

        void onPkStart(RoomInfo roomInfo);

        void onPkEnd(RoomInfo roomInfo);

        void onTeamPkStart(RoomInfo roomInfo);

        void onTeamPkEnd(RoomInfo roomInfo);

        void onMultiPkStart(RoomInfo roomInfo);

        void onMultiPkEnd(RoomInfo roomInfo);

        void setLastRoomId(long id);

        void onUserClick(long userId);

        void onEnterRoom(long userId);

        View getRoomView();

        void onRefreshUser(long userId);

        void onPrivilegeChecked(boolean gettingPrivilege, int privilegeType, boolean hasPrivilege);

        void onVisibilityChanged(int value);

        void onPkOffsetChanged(int offsetY);

        void onOpenUrl(String url, String html);

        boolean onBackPressed();

        void onAnchorClick(long userId);

        void onArtistInfo(RoomInfo roomInfo, Badge artistInfo);
    }

    /**
     * The rank pop that RoomRankLayout shows.
     */
    public interface StateCallback {
        void onDataRequested();

        void showRankWindow();

        void showAtBottom(View anchor);
    }

    /**
     * Declares no methods; MicVertFragment holds the shared NoopHandler instance as its default.
     */
    public interface MoveListener {
    }

    /**
     * The fragment side of the actor info view's clicks.
     */
    public interface ActorCallback extends RoomInfoCallbacks {
    }

    /**
     * What ActorNoticeManager hands to its info view.
     */
    public interface ActorInfoCallback extends ViewListener {
    }

    /**
     * Forwards the info view's clicks to the fragment's ActorCallback, with no null check.
     * Subclasses add the actor-specific hooks.
     */
    public abstract static class ActorCallbackAdapter implements ActorInfoCallback {
        ActorCallback delegate;

        public ActorCallbackAdapter(ActorCallback callback) {
            delegate = callback;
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
        public void onFollowClick() {
            delegate.onFollowClick();
        }
    }

    /**
     * The room's audience callback; the manager hands it to RoomAudiencePop as its listener.
     */
    public interface AudienceCallback extends AudienceListener {
        void loadPage(int page);

        void onPopDismiss();

        void requestMembers(int start, int count);

        void showUserInfo(long userId, int from);
    }

    public interface AudienceListener {
        boolean isProcessing();

        void loadMoreMembers(int start, int count);

        void onUserClick(RoomMember member);

        void requestMic(boolean apply);
    }

    public interface BoxListener {
        boolean needLogin();

        void onBoxPopHidden();

        void onBoxPopShown();

        void onBoxResultDismissed();

        void onBoxResultShown();

        void openBox();
    }

    public interface EmoClickListener {
        void onEmoAction();
    }

    /**
     * RoomImPanel's callback, as ViewPanel takes it.
     */
    public interface Listener extends ImCallback {
    }

    public interface MagicWandCallback {
        void onShow();

        void onHide();
    }

    public interface MenuListener {
        boolean isInGameGiftAllowed();

        void onGameSelected(RoomGameInfo gameInfo);
    }

    /**
     * What the mic presenters ask of the room: login, layout and the mic permissions.
     */
    public interface MicControlCallback {
        boolean isLoginReady();

        void onLayoutChanged(int dx, int dy, int width, int height);

        void onDismiss();

        void onHide();

        void requestPermissions();
    }

    public interface NobilityVideoCallback {
        void playNobilityVideo(int animationType, String videoUrl, long price);
    }

    public interface PkPropsCallback {
        void onMysteryGiftSent(long giftToId, String giftToName, RoomItem mysteryGift, boolean success, boolean enough, boolean canRecharge);

        void onMysteryGiftReceived(long giftFromId, String giftFromName, RoomItem giftInfo, long milestoneCount, boolean isTip, Badge initiatorBadge, Badge lightUpBadge, Badge extraAbility);

        void dismissPopups();

        void updateGifts(ArrayList<RoomItem> gifts);

        void showGifts(ArrayList<RoomItem> gifts);

        Badge getLeftPlayer();

        Badge getLeftLandlord();

        Badge getRightPlayer();

        Badge getThirdPlayer();

        Badge getFourthPlayer();

        int getPkState();
    }

    public interface RecordCallback {
        void onCaptureStopped();

        void onRecordPopShown();

        void onRecordStateChanged(boolean recording);
    }

    /**
     * Clicks in the room info views.
     */
    public interface RoomInfoCallbacks {
        void onAvatarClick();

        void onNameClick();

        void onFollowClick();
    }

    /**
     * Horizontal slide of the room view.
     */
    public interface SlipCallback {
        void onSlide(float deltaX, float deltaY);

        void onSlideEnd();
    }

    /**
     * Forwards both slide calls to the delegate; a null delegate turns them into no-ops.
     */
    public abstract static class SlipCallbackWrapper implements SlipCallback {
        SlipCallback delegate;

        public SlipCallbackWrapper(SlipCallback callback) {
            delegate = callback;
        }

        @Override
        public void onSlide(float deltaX, float deltaY) {
            if (delegate != null) delegate.onSlide(deltaX, deltaY);
        }

        @Override
        public void onSlideEnd() {
            if (delegate != null) delegate.onSlideEnd();
        }
    }

    /**
     * Declares no methods; the room passes its slip listener to RoomListener.
     */
    public interface SlipListener {
    }

    /**
     * Room side listener built on the fragment's slip listener. Subclasses decide whether video may
     * play.
     */
    public abstract static class RoomListener {
        protected SlipListener slipListener;

        public RoomListener(SlipListener slipListener) {
            this.slipListener = slipListener;
        }

        public abstract boolean isVideoAllowed();
    }

    /**
     * Panel callback that forwards open and close to the delegate and also takes the gift target
     * that GiftPanelManager selects, handing it to onSeatClick.
     */
    public abstract static class PanelCallbackWrapper implements PanelCallback, GiftTargetCallback {
        PanelCallback delegate;

        public PanelCallbackWrapper(PanelCallback callback) {
            delegate = callback;
        }

        @Override
        public void onOpen() {
            if (delegate != null) delegate.onOpen();
        }

        @Override
        public void onClose() {
            if (delegate != null) delegate.onClose();
        }

        /*
         * The gift panel's calls go on to the delegate. With none, the answers are those the panel
         * takes for a missing callback: not busy, messages handled, the panel not opened.
         */

        @Override
        public boolean isBusy() {
            return delegate != null && delegate.isBusy();
        }

        @Override
        public void onGiftIconClick() {
            if (delegate != null) delegate.onGiftIconClick();
        }

        @Override
        public void setPanelVisible(boolean visible) {
            if (delegate != null) delegate.setPanelVisible(visible);
        }

        @Override
        public void onPanelCleared() {
            if (delegate != null) delegate.onPanelCleared();
        }

        @Override
        public void showRecharge() {
            if (delegate != null) delegate.showRecharge();
        }

        @Override
        public void enqueuePending(PendingMessageHolder.PendingMessage message) {
            if (delegate != null) delegate.enqueuePending(message);
        }

        @Override
        public boolean canHandle() {
            return delegate == null || delegate.canHandle();
        }

        @Override
        public void onGiftNumInputShown() {
            if (delegate != null) delegate.onGiftNumInputShown();
        }

        @Override
        public boolean isPanelDisabled() {
            return delegate == null || delegate.isPanelDisabled();
        }

        @Override
        public void onGiftPopDismiss() {
            if (delegate != null) delegate.onGiftPopDismiss();
        }

        @Override
        public void onContinueViewShown() {
            if (delegate != null) delegate.onContinueViewShown();
        }

        @Override
        public void onContinueViewHidden() {
            if (delegate != null) delegate.onContinueViewHidden();
        }

        @Override
        public void selectGiftTarget(long userId) {
            onSeatClick(userId);
        }

        /**
         * By default the target goes on to the delegate when it also takes gift targets.
         */
        public void onSeatClick(long anchorId) {
            if (delegate instanceof GiftTargetCallback) {
                ((GiftTargetCallback) delegate).selectGiftTarget(anchorId);
            }
        }
    }

    /**
     * PanelCallbackWrapper whose selected target arrives as onMemberFetched.
     */
    public abstract static class GiftCallback extends PanelCallbackWrapper {
        public GiftCallback(PanelCallback callback) {
            super(callback);
        }

        @Override
        public void onSeatClick(long anchorId) {
            onMemberFetched(anchorId);
        }

        public abstract void onMemberFetched(long userId);
    }

    /**
     * Clicks on the room's top bar.
     */
    public interface TopBarCallbacks {
        void onAudience();

        void onReportClick();

        void onShare();

        void onExit();
    }

    /**
     * The fragment side of a top-bar task; Task forwards the top-bar clicks to it.
     */
    public interface TaskHost extends TopBarCallbacks {
    }

    /**
     * Top-bar callback that forwards every click to the host given at construction, with no null
     * check. Subclasses add the room-specific actions.
     */
    public abstract static class Task implements TopBarCallbacks {
        TaskHost host;

        public Task(TaskHost host) {
            this.host = host;
        }

        @Override
        public void onAudience() {
            host.onAudience();
        }

        @Override
        public void onReportClick() {
            host.onReportClick();
        }

        @Override
        public void onShare() {
            host.onShare();
        }

        @Override
        public void onExit() {
            host.onExit();
        }

        /**
         * Called when the task's owner is torn down; nothing to release here.
         */
        public void onCleanup() {
        }
    }

    /**
     * The fragment's top-line task host.
     */
    public interface TaskCallback extends TaskHost {
    }

    /**
     * The program room's title-bar task host.
     */
    public interface ManagerCallback extends TaskHost {
    }

    public interface TouchCallback {
        void onClick(float x, float y);

        void onPanelClose();

        void onPanelOpen();

        void onScrollX(float distance);

        void onScrollXKeyDown(float distance);

        void onSlideBackward(RoomNode roomNode, Bitmap background);

        void onSlideForward(RoomNode roomNode, Bitmap background);

        void onTouchLocked();

        void onUiShown();
    }

    public interface TurnListener {
        void onTurnClick();
    }

    public interface VideoCallback {
        void onVideoVisibilityChanged(boolean visible);
    }

    /**
     * The audience callback of a room that also hears when its audio is blocked or unblocked;
     * the fragments hand it to RoomAudienceManager.
     */
    public interface VideoListener extends AudienceCallback {
        void onAudioChanged(boolean isBlocked);
    }

    /**
     * Forwards every call to the delegate; a null delegate turns it into a no-op (isProcessing
     * then answers false).
     */
    public abstract static class VideoListenerAdapter implements VideoListener {
        VideoListener delegate;

        public VideoListenerAdapter(VideoListener listener) {
            delegate = listener;
        }

        @Override
        public void onAudioChanged(boolean isBlocked) {
            if (delegate != null) delegate.onAudioChanged(isBlocked);
        }

        @Override
        public void loadPage(int page) {
            if (delegate != null) delegate.loadPage(page);
        }

        @Override
        public void onPopDismiss() {
            if (delegate != null) delegate.onPopDismiss();
        }

        @Override
        public void requestMembers(int start, int count) {
            if (delegate != null) delegate.requestMembers(start, count);
        }

        @Override
        public void showUserInfo(long userId, int from) {
            if (delegate != null) delegate.showUserInfo(userId, from);
        }

        @Override
        public boolean isProcessing() {
            return delegate != null && delegate.isProcessing();
        }

        @Override
        public void loadMoreMembers(int start, int count) {
            if (delegate != null) delegate.loadMoreMembers(start, count);
        }

        @Override
        public void onUserClick(RoomMember member) {
            if (delegate != null) delegate.onUserClick(member);
        }

        @Override
        public void requestMic(boolean apply) {
            if (delegate != null) delegate.requestMic(apply);
        }
    }

    /**
     * VisitRecordManager's callback, as BaseRoomComponent takes it.
     */
    public interface ViewCallback extends PanelCallback {
    }

    /**
     * The click callbacks BaseRoomPresenter binds its info view with.
     */
    public interface ViewListener extends RoomInfoCallbacks {
    }

}
