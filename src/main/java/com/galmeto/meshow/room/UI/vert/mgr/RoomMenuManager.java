/*
 * Builds and shows the room's bottom "more" menu popup and keeps its items in step with stealth
 * state, game mode and the room's game list. Lifecycle callbacks such as onViewsCreated, onReload,
 * onRoomInfo, setHidden and onUserChanged change menuItems and gameList. Those changes reach the
 * popup at once only while it is showing, and show() pushes the full state each time it opens.
 * Network results come back through onResult; this object is registered with RequestDispatcher in
 * the constructor and unregistered in onDestroy. When the room changes, a tip task may be posted
 * on mainHandler, gated by an hour value saved per day in AppSettings.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.PlainPopupWindow;
import com.galmeto.meshow.room.poplayout.VertBottomMorePop;
import com.galmeto.meshow.room.sns.req.AutoLoginRequest;
import com.galmeto.meshow.room.sns.req.GameInfoListRequest;
import com.galmeto.meshow.room.sns.req.ViewNameCardReq;
import com.galmeto.meshow.room.struct.RoomGameInfoList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 菜单pop点击和展示
 */
public class RoomMenuManager extends BaseManager implements ResultCallback<ResponseParser>,
        VertRoomCallback.StateCallback, VertRoomCallback.AutoJumpCallback, VertRoomCallback.VisibilityCallback,
        RoomCallbacks.MenuListener {
    /**
     * Tip popup; dismissPopup closes it only while it is showing.
     */
    private PlainPopupWindow hiderPopup;
    private BaseRoomFragment resourceHelper;

    /**
     * -1 means not yet loaded: shouldShowTip then reads it from getSavedTipHour, and resetTipState
     * sets it back to -1.
     */
    private int tipHour;
    /**
     * Compared in shouldShowTip against 2 (hour 0) and 9 (hour 1), and reset to 0 when the tip
     * task fires or the state is reset.
     */
    private int tickCount;
    private int tipIndex;

    /**
     * Created once by scheduleTip and reused, so removeCallbacks can find the same instance to
     * cancel it.
     */
    private Runnable showTipTask;
    private ArrayList<RoomGameInfo> gameList;
    private RoomControl roomController;

    /**
     * While true, tapping the stealth item only shows a toast; it is cleared in onResume and
     * onDestroy.
     */
    private boolean inGameMatch;
    private long gameCount;
    /**
     * Holds the flag from setHidden. It is used as the game-mode flag for the popup, for gift
     * permission and for the stealth item's visibility.
     */
    private boolean stealthMode;

    /**
     * Order matters: when the last item is the game item, the stealth item is inserted before it
     * so the game item stays last.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private VertBottomMorePop popupLayout;

    protected RoomPopup roomPopup;
    /**
     * Reset to 0 by onExit, so the next onRoomInfo is treated as a new room.
     */
    private long roomId;
    private int roomType;
    private RoomCallbacks.StateChecker stateChecker;
    private LoadingProgressDialog stealthDialog;
    public String requestTag;
    private Context context;

    public RoomMenuManager(Context context) {
        super(context);
        this.context = context;
        this.stealthDialog = new LoadingProgressDialog(context);
        // The returned tag is kept so that onDestroy can unregister this callback.
        this.requestTag = RequestDispatcher.getInstance().registerForKey(this, "RoomMenuManager");
    }

    /**
     * resourceHelper is the room fragment that builds the menu, roomController its room.
     */
    public RoomMenuManager(Context context, BaseRoomFragment resourceHelper, RoomControl roomController,
                           RoomCallbacks.StateChecker stateChecker) {
        // The three-argument constructors rely on these fields being set: createStealthMenuItem,
        // requestGameInfo and shouldShowTip dereference resourceHelper, roomController and
        // stateChecker.
        this(context);
        this.resourceHelper = resourceHelper;
        this.roomController = roomController;
        this.stateChecker = stateChecker;
    }

    /**
     * Shows the menu popup at the bottom of the room, built on first use.
     */
    public void show() {
        // The popup anchors on the Activity's decor view; with a non-Activity context nothing can
        // be shown and show() returns.
        if (roomPopup == null && context instanceof Activity) {
            roomPopup = new RoomPopup(((Activity) context).getWindow().getDecorView());
        }
        if (roomPopup == null) {
            return;
        }
        if (popupLayout == null) {
            popupLayout = new VertBottomMorePop(context, roomPopup, this);
        }
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        // The host is attached again on every show because roomPopup may have held another host
        // since the last time, and isMenuVisible checks the host type.
        roomPopup.attachHost(popupLayout);
        popupLayout.setMoreItems(menuItems);
        popupLayout.setInGameMode(stealthMode);
        if (gameList != null) {
            popupLayout.setGameList(gameList);
        }
        roomPopup.showAtGravity(Gravity.BOTTOM);
    }

    /**
     * Gift animations are off while the room is in game mode (setHidden).
     */
    @Override
    public boolean isInGameGiftAllowed() {
        return !stealthMode;
    }

    /**
     * A game picked in the menu's 游戏 tab closes the menu and opens the game: a third-party game
     * its installed app by the app's launch intent; any other game, or a third-party one not
     * installed, its gameUrl as links open (a room link its room, else the web page).
     */
    @Override
    public void onGameSelected(RoomGameInfo game) {
        roomPopup.dismissPopup();
        Intent app = game.gameType == RoomGameInfo.GAME_TYPE_GOTO_THIRD
                ? context.getPackageManager().getLaunchIntentForPackage(game.startPackageName) : null;
        if (app != null) {
            context.startActivity(app);
        } else {
            new JumpBuilder().setContext(context).setUrl(game.gameUrl).setTitle(game.gameName).start();
        }
    }

    /**
     * Rebuilds the stealth entry for the current stealth setting and only does so for users with
     * an actor level. Because MenuItem equality compares only type, removing the new item drops
     * the old one of the same type. For example, [A, GAME] becomes [A, STEALTH, GAME].
     */
    private void refreshStealthMenu() {
        if (CommonSetting.getInstance().hasActorLevel()) {
            MenuItem stealthMenuItem = createStealthMenuItem();
            // stealthMode holds the flag from setHidden, so the entry is marked hidden while
            // in game mode.
            stealthMenuItem.visible = !stealthMode;
            removeMenuItem(stealthMenuItem);
            if (menuItems != null){
                if(menuItems.size()>0 && menuItems.get(menuItems.size()-1).type == MenuItem.TYPE_GAME){
                    menuItems.add(menuItems.size()-1,stealthMenuItem);
                }
                else{
                    menuItems.add(stealthMenuItem);
                }

            }
            // A closed menu is not updated here; show() passes menuItems when it opens.
            if(popupLayout != null && isMenuVisible()){
                popupLayout.setMoreItems(menuItems);
            }
        }
    }

    /**
     * <p> 检查隐身状态 </p>
     */
    public void checkStealthState() {
        // When login is still needed no request is sent and the menu keeps its current stealth
        // entry.
        if (!CommonSetting.getInstance().needsLogin()) {
            TaskQueue.getInstance().add(new ViewNameCardReq(context, CommonSetting.getInstance().getSelfId(), true, new ResultCallback<UserProfileParser>() {

                @Override
                public void onResult(UserProfileParser result) throws Exception {
                    if (result.isSuccess()) {
                        refreshStealthMenu();
                    }
                }
            }));
        }
    }

    /**
     * The title and icon follow the current stealth setting: when stealth is on, the entry offers
     * to leave it.
     */
    private MenuItem createStealthMenuItem() {
        String title = null;
        int iconRes = -1;
        if (CommonSetting.getInstance().isStealth()) {
            title = resourceHelper.getResString(R.string.kk_room_menutitle_out_hider);
            iconRes = R.drawable.kk_room_menu_out_hider;
        } else {
            title = resourceHelper.getResString(R.string.kk_room_menutitle_hider);
            iconRes = R.drawable.kk_room_menu_hider;
        }
        return new MenuItem(MenuItem.TYPE_STEALTH, title, iconRes, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while stateChecker reports that a check is in progress.
                // Otherwise the progress dialog is shown and an AutoLoginRequest is queued; the
                // dialog is dismissed in onResult.
                if (!stateChecker.isChecking()) {
                    if (inGameMatch) {
                        CommonUtil.showToast(R.string.matchgame_steath_can_no_game);
                    } else {
                        if (stealthDialog != null) {
                            stealthDialog.setMessage(resourceHelper.getResString(R.string.kk_stealth_switch));
                            stealthDialog.show();
                        }
                        TaskQueue.getInstance().add(new AutoLoginRequest(context));
                    }
                }
            }
        });
    }

    /**
     * Removes at most one item, the first whose type equals item.type. The break right after the
     * remove stops iteration before the modified list is iterated again.
     */
    private void removeMenuItem(MenuItem item) {
        if(menuItems != null && menuItems != null && menuItems.size() > 0){
            for (MenuItem menu : menuItems) {
                if(menu != null){
                    if (item.equals(menu)) {
                        menuItems.remove(menu);
                        break;
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stealthDialog != null && stealthDialog.isShowing()) {
            stealthDialog.dismiss();
        }
        // Unregistering stops further onResult calls for this manager after destruction.
        if (requestTag != null) {
            RequestDispatcher.getInstance().unregister(requestTag);
        }
        inGameMatch  = false;
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        if (roomInfo != null){
            // A tip is considered only when the room id differs from the last one seen; the first
            // room after construction or onExit differs from 0 unless its id is 0.
            if(roomInfo.getRoomId() != roomId && shouldShowTip()){
                scheduleTip();
            }
            this.roomId = roomInfo.getRoomId();
            this.roomType = roomInfo.getRoomType();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重置游戏状态并移除提示任务
        inGameMatch = false;
        removeTipCallbacks();
    }

    @Override
    public void onExit() {
        resetTipState();
        roomId = 0;
    }

    private void requestGameInfo() {
        // The room of the fragment: onViewsCreated asks before onRoomInfo has set roomId.
        TaskQueue.getInstance().add(new GameInfoListRequest(context, resourceHelper.getRoomId()));
    }

    private boolean isMenuVisible() {
        // The menu counts as visible only when the popup hosts the bottom "more" layout and is
        // showing.
        return roomPopup != null && roomPopup.getHost() instanceof VertBottomMorePop && roomPopup.isShowing();
    }

    /**
     * <p> Description: 隐藏所有弹窗 </p>
     */
    public void dismissAll() {

        if(isMenuVisible()){
            roomPopup.dismissPopup();
        }
        dismissPopup();
        if (mainHandler != null) {
            // Passing null removes every pending callback and message on mainHandler, including
            // the tip show and hide tasks.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Makes items of the listed types visible and sets the game item's title to "close game" in
     * game mode and "open game" otherwise. Items of other types keep their visibility.
     */
    private void updateGameMenuTitle(boolean inGame) {

        if (menuItems != null) {
            for (MenuItem item : menuItems) {
                switch (item.type) {
                    case MenuItem.TYPE_STEALTH:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                        item.visible = true;
                        break;
                    case MenuItem.TYPE_GAME:
                        AppLog.logDebug("hsw","1011game mode = " + inGame);
                        item.title = context.getString(inGame ? R.string.kk_room_menutitle_offgame
                                : R.string.kk_room_menutitle_opengame);
                        break;
                }
            }
            if(popupLayout != null && isMenuVisible()){
                popupLayout.setMoreItems(menuItems);
            }
        }
    }

    /**
     * Only the first game item is changed, and it is shown only when the count is above zero, for
     * example 0 hides it and 3 shows it. The popup is refreshed only if such an item exists.
     */
    private void updateGameMenuState(long gameCount) {
        boolean hasGameMenu = false;
        if (this.menuItems != null) {
            for (MenuItem item : menuItems) {
                if (item.type == MenuItem.TYPE_GAME) {
                    hasGameMenu = true;
                    item.visible = gameCount > 0;
                    break;
                }
            }
            if(hasGameMenu && popupLayout != null && isMenuVisible()){
                popupLayout.setMoreItems(menuItems);
            }
        }
    }

    public void setGameList(List<RoomGameInfo> gameList) {
        // The same list object is reused and cleared, so the popup, which was given this list,
        // sees the new contents.
        if (this.gameList == null) {
            this.gameList = new ArrayList<RoomGameInfo>();
        } else {
            this.gameList.clear();
        }

        // Null or empty input leaves the list empty.
        if (gameList != null && gameList.size() > 0) {
            this.gameList.addAll(gameList);
        }

        if(popupLayout != null && isMenuVisible()){
            popupLayout.setGameList(this.gameList);
        }
    }

    @Override
    public void onViewsCreated() {
        // Asks for the game list first and then checks the stealth profile; each result arrives
        // asynchronously through a callback.
        requestGameInfo();
        checkStealthState();
    }

    @Override
    public void onReload() {
        requestGameInfo();
        // Drops any stealth entry; it returns only after a later checkStealthState, onUserRefresh
        // or stealth result rebuilds it.
        removeMenuItem(createStealthMenuItem());
        // Clears the checked flag of the auto item.
        refreshMenu(false);
        if(popupLayout != null && isMenuVisible()){
            popupLayout.setMoreItems(menuItems);
        }
    }

    @Override
    public void onTimedVisibility(boolean show, long roomId) {
    }

    @Override
    public void onUserRefresh() {
        refreshStealthMenu();
    }

    @Override
    public void onShown() {
    }

    private void refreshMenu(boolean b) {

        setItemChecked(menuItems, b);
        if(popupLayout != null && isMenuVisible()){
            popupLayout.setMoreItems(menuItems);
        }
    }

    /**
     * Only the first TYPE_AUTO item is changed, and the loop stops after it.
     */
    private void setItemChecked(List<MenuItem> items,boolean checked){
        if(items != null){
            for (MenuItem item : items) {
                if(item != null){
                    if (item.type == MenuItem.TYPE_AUTO) {
                        if(item.checked !=checked){
                            item.checked = checked;
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onUserChanged(long count) {
        gameCount = count;
        updateGameMenuState(count);
    }

    @Override
    public void setHidden(boolean inGameMode) {
        stealthMode = inGameMode;
        // Entering or leaving game mode first closes the menu and tip popup and clears every
        // pending task on mainHandler, then updates the items.
        dismissAll();
        updateGameMenuTitle(inGameMode);
        if(popupLayout != null && isMenuVisible()){
            popupLayout.setInGameMode(inGameMode);
        }
    }

    // region 隐身请求回调

    @Override
    public void onResult(ResponseParser result) throws Exception{
        // Results are routed by state. One branch handles the stealth switch: it dismisses the
        // progress dialog, shows a toast for the new setting and rebuilds the stealth entry. The
        // other branch takes the game list.
        if (result.getState() == 10005057) {
            if (stealthDialog != null && stealthDialog.isShowing()) {
                stealthDialog.dismiss();
            }

            // A non-zero code only shows a failure toast; the menu is left unchanged.
            if (result.getCode() == 0) {
                if (!CommonSetting.getInstance().isStealth()) {
                    CommonUtil.showToast(R.string.kk_make_visible_text);
                } else {
                    // The invisible toast and the first-time dialog are shown only when the
                    // fragment reports ready; the menu is rebuilt either way.
                    if (resourceHelper.isReady()) {
                        CommonUtil.showToast(R.string.kk_make_invisible_text);
                        // The explanatory dialog appears once: the first-time flag is cleared
                        // right after the dialog is shown.
                        if (CommonSetting.getInstance().isStealthFirst()) {
                            try {
                                SpannableStringBuilder msg = new SpannableStringBuilder(
                                        resourceHelper.getResString(R.string.kk_stealth_switch_tip));
                                msg.setSpan(new ForegroundColorSpan(0xFF60B8EA), 10, 14,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                CommonUtil.showSingleButtonDialog(context, msg);
                                CommonSetting.getInstance().setStealthFirst(false);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Same rebuild as refreshStealthMenu, but without the actor-level check, so the
                // entry keeps its place before a trailing game item.
                MenuItem stealthMenuItem = createStealthMenuItem();

                removeMenuItem(stealthMenuItem);
                if (menuItems != null){
                    if(menuItems.size()>0 && menuItems.get(menuItems.size()-1).type == MenuItem.TYPE_GAME){
                        menuItems.add(menuItems.size()-1,stealthMenuItem);
                    }
                    else{
                        menuItems.add(stealthMenuItem);
                    }
                }
                if(popupLayout != null && isMenuVisible()){
                    popupLayout.setMoreItems(menuItems);
                }

                // 变换状态之后处理房间
                if (context != null && roomId >= 0) {
                    if (roomController != null) {
                        roomController.pause();
                    }
                }


            } else {
                CommonUtil.showToast(R.string.kk_stealth_switch_faild);
            }
        }else if(result.getState() == 80001001 && result.isSuccess()){
            List<RoomGameInfo> gameInfoList = null;
            // Missing data gives a null list, which setGameList turns into an empty game list.
            if(((GenericParser) result).getData() != null)
                gameInfoList = ((RoomGameInfoList)((GenericParser) result).getData()).gameList;
            setGameList(gameInfoList);
        }
    }

    // endregion

    // region 小贴士显示逻辑

    private void removeTipCallbacks() {
        // Removing a null Runnable matches nothing, so this is harmless before scheduleTip has
        // created the tasks.
        mainHandler.removeCallbacks(showTipTask);
        mainHandler.removeCallbacks(hideTipTask);
    }

    /**
     * Returns the tip state to "not loaded": with tipHour -1, the next shouldShowTip reads the
     * saved value again.
     */
    private void resetTipState() {
        removeTipCallbacks();
        tipHour = -1;
        tickCount = 0;
        tipIndex = 0;
    }

    private boolean isPopupShowing() {
        return hiderPopup != null && hiderPopup.isShowing();
    }

    public boolean canShowTip() {
        return  false;
    }

    private Runnable hideTipTask;

    public void dismissPopup() {
        if (isPopupShowing()) {
            hiderPopup.dismiss();
        }
    }

    public void scheduleTip() {
        if (showTipTask == null) {
            showTipTask = () -> {
                // When allowed, the task saves the next tip hour, resets tickCount, posts a hide
                // 3000 ms later and marks stateChecker as checking, which blocks stealth taps.
                if (canShowTip()) {
                    setTipHour(++tipHour);
                    tickCount = 0;

                    if (hideTipTask == null) {
                        hideTipTask = () -> dismissPopup();
                    }
                    mainHandler.removeCallbacks(hideTipTask);
                    mainHandler.postDelayed(hideTipTask,  3000);
                    if (stateChecker != null) {
                        stateChecker.setChecking(true);
                    }
                }
            };
        }
        // Removing before posting keeps at most one pending show task, so rapid room changes post
        // only the last one, 500 ms later.
        mainHandler.removeCallbacks(showTipTask);
        mainHandler.postDelayed(showTipTask,  500);
    }

    /**
     * Only for channels that CommonUtil.isSpecialChannel accepts for the controller's tag. With a
     * saved hour of 0 a tip needs tickCount above 2; with hour 1 it needs tickCount above 9; hour
     * 2 or more never shows one.
     */
    private boolean shouldShowTip() {
        boolean result = false;

        if (CommonUtil.isSpecialChannel(roomController.getTag())) {
            if (tipHour < 0) {
                tipHour = getSavedTipHour();
            }
            if (tipHour <= 1) {
                if (tipHour == 1) {
                    if (tickCount > 9) {
                        result = true;
                    }
                } else if (tipHour == 0) {
                    if (tickCount > 2) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    private void setTipHour(int hour) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        // Calendar.HOUR is the 12-hour field: today's current time with that hour is stored as
        // epoch millis, and getSavedTipHour reads it back on the same day.
        cal.set(Calendar.HOUR, hour);
        AppSettings.getInstance().setRoomListShowInfo(cal.getTimeInMillis());
    }

    /**
     * Returns the stored hour only when it was saved on today's year, month and day; otherwise it
     * returns 0. For example, a value saved today with hour 1 gives 1, and one saved yesterday
     * gives 0.
     */
    private int getSavedTipHour() {
        int hour = 0;
        long time = AppSettings.getInstance().getRoomListShowInfo();
        if (time > 0)// 之前设置过提示时间
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(time));
            int y1 = cal.get(Calendar.YEAR);
            int m1 = cal.get(Calendar.MONTH) + 1;
            int d1 = cal.get(Calendar.DAY_OF_MONTH);
            int h1 = cal.get(Calendar.HOUR);

            cal.setTime(new Date(System.currentTimeMillis()));
            int y2 = cal.get(Calendar.YEAR);
            int m2 = cal.get(Calendar.MONTH) + 1;
            int d2 = cal.get(Calendar.DAY_OF_MONTH);

            if (d1 == d2 && m1 == m2 && y1 == y2) {
                hour = h1;
            }
        }
        return hour;
    }

    // endregion

    public static class MenuItem {
        public static final int TYPE_AUTO = 9;
        public static final int TYPE_STEALTH = 1;
        public static final int TYPE_GAME = 5;


        public int type;
        public String title;
        public String subtitle;
        public int iconRes;
        public boolean hidden;
        public View.OnClickListener listener;
        public boolean visible;
        public boolean checked;
        public boolean useRemoteImage;
        public String imageUrl;
        public boolean showRedDot;

        /**
         * New items start visible, unhidden and unchecked; subtitle, remote image and red-dot
         * fields keep their defaults.
         */
        public MenuItem(int type, String title, int iconRes, View.OnClickListener listener) {
            this.type = type;
            this.title = title;
            this.iconRes = iconRes;
            hidden = false;
            this.listener = listener;
            visible = true;
            checked = false;
        }

        /**
         * Equality and hashCode use only type, so two items with different titles or listeners but
         * the same type are equal; removeMenuItem relies on this to find the old stealth entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MenuItem menuItem = (MenuItem) o;
            return type == menuItem.type;
        }

        @Override
        public int hashCode() {
            return type;
        }
    }
}
