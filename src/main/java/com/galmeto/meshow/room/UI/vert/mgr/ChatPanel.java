/*
 * Runs the chat area of a live room: a message list with pull-to-refresh history, a bar that shows
 * members entering, and an input bar for text, emoji and horn messages, and resizes the area as
 * the keyboard, navigation bar and full-screen state change. Views are built in the constructor
 * when the app is kept alive, or otherwise on the first onRoomInfo, and isReady gates nearly every
 * public method until then while SocketMessageCache holds socket messages. Parsed socket messages
 * become ChatItem objects that pass through addChatMessage to ChatListAdapter.addItem, which posts
 * to the panel's Handler so the item list changes on that thread. A pull on the list sends a room
 * query through the RoomCallback, and the reply returns through addHistoryMessages. onRoomInfo
 * also schedules delayed per-room handler work that resetChatState and onDestroy cancel, and
 * InputBar hands composed messages to a RoomCallbacks.ChatInputCallback.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkbasiclib.TagConstants;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.payment.UserPackageInfo;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.RoomInfoPool;
import com.galmeto.kkcommon.room.chat.AuctionItemViewHolder;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemView;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.chat.EmojiParser;
import com.galmeto.kkcommon.shop.VipChecker;
import com.galmeto.kkcommon.sns.parser.ConfigInfoParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.HttpRequestTask;
import com.galmeto.kkcommon.sns.socket.GiftHitMessage;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.sns.socket.SocketMessageCache;
import com.galmeto.kkcommon.sns.socket.parser.ChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.ChatMsgParser;
import com.galmeto.kkcommon.sns.socket.parser.ContentParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser2;
import com.galmeto.kkcommon.sns.socket.parser.RoomMemberParser;
import com.galmeto.kkcommon.sns.socket.parser.UpgradeInfoParser;
import com.galmeto.kkcommon.sns.socket.parser.UserAmountParser;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.EmotionItem;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.ResourceItem;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ListenerDispatcher;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.cache.ChatImageCache;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.FadingListView;
import com.galmeto.kkcommon.widget.KKChatEditText;
import com.galmeto.kkcommon.widget.PullToRefreshForList;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.PendingMessageHolder;
import com.galmeto.meshow.room.chat.AuctionChatItem;
import com.galmeto.meshow.room.chat.ChatBroadcastMessage;
import com.galmeto.meshow.room.chat.ChatCustomMessage;
import com.galmeto.meshow.room.chat.ChatLifecycleListener;
import com.galmeto.meshow.room.chat.ChatMessageItem;
import com.galmeto.meshow.room.chat.ChatNoticeMessage;
import com.galmeto.meshow.room.chat.ChatPromptMessage;
import com.galmeto.meshow.room.chat.GiftChatItem;
import com.galmeto.meshow.room.chat.PendingChatItem;
import com.galmeto.meshow.room.chat.PkCompereMessageItem;
import com.galmeto.meshow.room.chat.PkRoleMessageItem;
import com.galmeto.meshow.room.chat.PostContent;
import com.galmeto.meshow.room.chat.UserEnterItem;
import com.galmeto.meshow.room.config.RoomConfig;
import com.galmeto.meshow.room.helper.ChatCommandHandler;
import com.galmeto.meshow.room.sns.parser.RoomEvent;
import com.galmeto.meshow.room.sns.event.RoomEventMessage;
import com.galmeto.meshow.room.sns.req.GetRoomTagReq;
import com.galmeto.meshow.room.sns.req.SimpleRequest;
import com.galmeto.meshow.room.sns.req.TaskRequest;
import com.galmeto.meshow.room.struct.GiftTicket;
import com.galmeto.meshow.room.widget.UserInLayout;
import com.galmeto.meshow.room.widget.UserInMessageQueue;
import com.galmeto.meshow.struct.BoxWinResult;
import com.galmeto.meshow.struct.GuardInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives visibility changes (onShown and onHidden) from ListenerDispatcher and room, gift and
 * chat events through the RoomListeners interfaces; many of those callbacks have empty bodies
 * here.
 */
public class ChatPanel extends BaseManager implements ListenerDispatcher.VisibilityListener, RoomListeners.RoomPanelListener, RoomListeners.RoomGiftListener, RoomListeners.RoomChatListener {
    private static final String LOG_TAG = ChatPanel.class.getSimpleName();
    private PullToRefreshForList refreshView;
    private FadingListView chatListView;
    /**
     * Computed once, when the class loads, from the screen metrics: screen height minus 83dp,
     * minus a 4:3 area of the screen width, minus 50dp and the status bar. For example 1920 high,
     * 1080 wide, 3 pixels per dp and a 72px status bar give 1920 - 249 - 810 - 150 - 72 = 639.
     */
    public  static final int portraitChatHeight = AppEnvironment.screenHeight - CommonUtil.dpToPx(83.0F) - AppEnvironment.screenWidth * 3 / 4 - CommonUtil.dpToPx(50.0F) - AppEnvironment.statusBarHeight;
    /**
     * Screen width minus 133dp, also fixed when the class loads; with 1080 wide and 3 pixels per
     * dp this is 1080 - 399 = 681.
     */
    public  static final int landscapeChatHeight = AppEnvironment.screenWidth - CommonUtil.dpToPx(133.0F);
    private ChatListAdapter chatAdapter;
    private InputBar inputBar;
    private long currentRoomId;
    private long ownerId;
    /**
     * User whose chat lines were last removed by filterUserMessages; addHistory removes that
     * user's lines again from each history batch. Zero means no filter.
     */
    private long filterUserId;

    /**
     * Kept up to date by the list's scroll listener; isAtBottom decides whether new rows and the
     * user-in bar scroll the list to its end.
     */
    private boolean isAtTop = false;
    public boolean isAtBottom;
    private boolean isLayoutAdjusted;
    /**
     * Set when a pull-to-refresh query goes out and cleared when history arrives, a user filter
     * runs or a room starts; addHistory drops any reply that arrives while it is false.
     */
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);
    /**
     * Start time of the current room view, set in onRoomInfo and sent with each history query.
     */
    private long lastEnterTime = 0;
    private RoomCallback roomSession;
    protected WeakReference<ChatLifecycleListener> chatListener;
    protected Handler handler;
    private View realChatView;
    protected final Context context;
    private View bottomLayout;
    private final View containerView;
    /**
     * Height given to realChatView by applyDefaultChatHeight, 255dp at first; a negative value is
     * applied as 0.
     */
    private int chatHeight = CommonUtil.dpToPx(255.0F);
    /**
     * Starts true, is set false by onShown and true by onHidden; setChatHeight adds the navigation
     * bar height only while it is false.
     */
    private boolean isKeyboardVisible = true;

    UserInMessageQueue userInPresenter;
    private UserInLayout userInView;
    View chatListLayout;
    PendingAction pendingAction;
    protected GiftListInfo roomInfo;
    /**
     * Volatile because it is read from callbacks; false until initViews runs, and while false
     * nearly every public method returns without effect.
     */
    volatile boolean isReady = false;
    /**
     * Runnables queued while the views are not built; runPendingTasks runs and empties it.
     * onKeyboardHidden is the only method here that queues work.
     */
    List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * While true, onKeyboardShown ignores events and onKeyboardHidden does nothing once the views
     * exist.
     */
    boolean isSuspended = false;
    /**
     * Each task is created once so that removeCallbacks, which matches by instance, can cancel the
     * copy that was scheduled.
     */
    Runnable roomCheckTask = createRoomCheckTask();
    Runnable userCheckTask = createUserCheckTask();
    private boolean isFullScreen;
    private boolean isPageVisible;
    /**
     * chatHeight saved when full screen is entered and restored on leaving, if it is positive.
     */
    private int savedChatHeight;
    private RoomCallbacks.ChatInputCallback inputCallback;
    ChatItem.ChatItemListener itemClickListener;

    /**
     * Registers with ListenerDispatcher, which onDestroy undoes. When the app is kept alive the
     * views are built at once; otherwise SocketMessageCache starts caching and onRoomInfo builds
     * the views later, and initViews ends the cache.
     */
    public ChatPanel(Context context, RoomCallback session, View containerView, ChatItem.ChatItemListener listener) {
        this.itemClickListener = listener;
        this.context = context;
        roomSession = session;
        this.containerView = containerView;
        // Creates the Handler before initViews because the InputBar and the adapter receive or
        // post to it.
        handler = getHandler();
        ListenerDispatcher.addListener(this);
        isReady = false;
        if (KKCommonApplication.getInstance().isKeepAlive()) {
            initViews(context, containerView);
        } else {
            SocketMessageCache.startCache();
        }
    }

    /**
     * Run through handler message 0, which onRoomInfo sends 240 s after a new room starts. For
     * signed-in users who are not visitors it scans the package list and shows the login prompt
     * once for the first entry whose isRecive is 0.
     */
    private void checkUnclaimedPackage() {
        if (!AppSettings.getInstance().isVisitor() && AppSettings.getInstance().getUserInfo() != null) {
            Iterator<UserPackageInfo> iterator = CommonSetting.getInstance().getPackageList().iterator();

            while (iterator.hasNext()) {
                UserPackageInfo packageInfo = iterator.next();
                if (packageInfo.isRecive == 0) {
                    this.showLoginPrompt();
                    break;
                }
            }

        }
    }

    /**
     * Stores the callback so initViews can give it to an InputBar created later; if the bar
     * already exists it is handed over at once.
     */
    public void setRoomCallbacks(RoomCallbacks.ChatInputCallback listener) {
        this.inputCallback = listener;
        if (this.inputBar != null) {
            this.inputBar.setInputListener(listener);
        }
    }

    public InputBar getInputBar() {
        return this.inputBar;
    }


    /**
     * Builds the chat views and wires the list, scroll tracking, pull-to-refresh and input bar.
     * The order at the end matters: runPendingTasks sets isReady, which applyDefaultChatHeight and
     * the queued tasks rely on. A ViewStub removes itself from the tree once inflated, so on a
     * second call the lookup fails and the caught exception lets setup go on.
     */
    private void initViews(Context context, View containerView) {
        try {
            ((ViewStub) containerView.findViewById(R.id.chat_layout_vs)).inflate();
        } catch (Exception e) {

        }
        realChatView = containerView.findViewById(R.id.real_chat_view);
        bottomLayout = containerView.findViewById(R.id.bottom_layout);
        // a tap on the chat's bottom bar opens the input
        bottomLayout.setOnClickListener(v -> showInputBar());
        userInView = (UserInLayout) containerView.findViewById(R.id.user_in);
        // The handler keeps only a weak reference, so the user-in bar does not hold the panel.
        userInView.setReachBottomListener(new UserInLayoutHandler(this));
        userInPresenter = new UserInMessageQueue(userInView);

        // The InputBar reads chatListLayout only in showInput and hideInput, so creating it before
        // chatListLayout is assigned below is fine.
        inputBar = new InputBar(this, containerView, handler);
        inputBar.setInputListener(inputCallback);

        chatListLayout = containerView.findViewById(R.id.chat_list_layout);
        chatListView = (FadingListView) containerView.findViewById(R.id.chat_list);
        chatAdapter = new ChatListAdapter(context, chatListView);
        chatListView.setAdapter(chatAdapter);
        // onScroll works on row indices: the list counts as at its top only when row 0 is visible
        // with its top edge at 0, and as at its bottom when the last visible index reaches the
        // item count.
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && isAtTop) {
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    final View childView = chatListView.getChildAt(0);
                    if (childView != null) {
                        if (childView.getTop() == 0) {
                            isAtTop = true;
                        }
                    }
                } else {
                    isAtTop = false;
                }

                // For example first 10, visible 8 and total 20 gives 18 < 20, so the list is not
                // at the bottom and the user-in bar is hidden; with total 18 it counts as at the
                // bottom.
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    hideUserIn();
                    isAtBottom = false;
                } else {
                    isAtBottom = true;
                }
            }
        });
        refreshView = (PullToRefreshForList) containerView.findViewById(R.id.refresh_root);
        refreshView.setUpdateHandle(new PullToRefreshForList.UpdateHandle() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onStart() {
                Log.d(LOG_TAG, "llll refreshView onStart()");
            }

            @Override
            public void onEnd() {
                Log.d(LOG_TAG, "llll refreshView onEnd()");
            }
        });
        // Ends any refresh state left from an earlier layout before messages start to arrive.
        refreshView.onRefreshComplete();
        runPendingTasks();
        SocketMessageCache.endCache();
        loadQuickReview();
        applyDefaultChatHeight();
    }

    /**
     * isReady is set before the tasks run, so a task that calls back into onKeyboardHidden runs
     * directly instead of queuing again. Each task is removed by the iterator's update step right
     * after it runs.
     */
    protected void runPendingTasks() {
        isReady = true;
        for (Iterator<Runnable> iterator = this.pendingTasks.iterator(); iterator.hasNext(); iterator.remove()) {
            Runnable run = iterator.next();
            run.run();
        }

    }

    /**
     * Requests the "chatQuickReview" config over HTTP and passes its resource items to
     * InputBar.onRecordsLoaded; a failed or non-config response is ignored.
     */
    private void loadQuickReview() {
        TaskQueue.getInstance().add(new HttpRequestTask(this.context, "chatQuickReview", (response) -> {
            if (response instanceof ConfigInfoParser && response.isSuccess() && ((ConfigInfoParser) response).configInfo != null) {
                ArrayList<ResourceItem> items = ((ConfigInfoParser) response).configInfo.items;
                this.inputBar.onRecordsLoaded(items);
            }

        }));
    }

    private void onUserChanged() {

    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        Log.d(LOG_TAG, "llll refreshView onStart()");
        Logger.debug(LOG_TAG, "llll refreshList() isRefreshing = " + isRefreshing.get());
        isRefreshing.compareAndSet(false, true);
        if (chatAdapter.getCount() > 40) {
            // 长度已达上限
            refreshView.setLastUpdated(null);
            refreshView.onRefreshComplete();
        } else {
            //补齐消息
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 5000);
            }
            RemarkReporter.insertNormalPage((Context) null, "300", "30027");
            // The reply is routed back into addHistoryMessages, and addHistory accepts it only
            // while isRefreshing is still set.
            roomSession.onText(SocketMessageBuilder.buildRoomQuery(lastEnterTime, 50 - chatAdapter.getCount()));
        }
    }

    /**
     * Applies chatHeight directly, without the negative check or the isReady check of
     * applyDefaultChatHeight, so realChatView must already exist.
     */
    private void applyChatHeight() {
        final ViewGroup.LayoutParams params = realChatView.getLayoutParams();
        params.height = chatHeight;
        realChatView.post(() -> realChatView.setLayoutParams(params));
    }

    /**
     * Closes the emoji panel and makes the chat area fill the display above the keyboard. For
     * example a 1920px display, an 800px keyboard, 83dp of 249px and a 72px status bar give 1920 -
     * 800 - 249 - 72 = 799.
     */
    @Override
    public void onKeyboardShown(int height) {
        if (!isSuspended) {
            super.onKeyboardShown(height);
            isLayoutAdjusted = true;
            if (getInputBar() != null) {
                getInputBar().isEmotionShown = false;
                getInputBar().setEmotionState(getInputBar().isEmotionShown);
            }
            ViewGroup.LayoutParams params = realChatView.getLayoutParams();
            params.height = AppEnvironment.getDisplayHeight() - height - CommonUtil.dpToPx(83.0F) - AppEnvironment.statusBarHeight;
            realChatView.setLayoutParams(params);
        }
    }

    /**
     * Before the views exist the restore step is queued in pendingTasks, and
     * super.onKeyboardHidden is then skipped. The step restores chatHeight and collapses the input
     * unless the emoji panel is open.
     */
    @Override
    public void onKeyboardHidden() {
        Runnable run = () -> {
            this.handler.post(() -> {
                this.applyDefaultChatHeight();
                this.applyChatHeight();
                this.isLayoutAdjusted = false;
                if (this.getInputBar() != null && !this.getInputBar().isEmotionShown && this.getInputBar().inputListener != null) {
                    this.getInputBar().inputListener.collapseInput();
                }
            });
        };
        if (!this.isReady) {
            this.pendingTasks.add(run);
        } else if (!this.isSuspended) {
            super.onKeyboardHidden();
            run.run();
        }
    }

    /**
     * INVISIBLE keeps the chat area's space in the layout; the visibility check skips redundant
     * calls.
     */
    public void hideChatView() {
        if (this.isReady) {
            if (this.realChatView != null && this.realChatView.getVisibility() != View.INVISIBLE) {
                this.realChatView.setVisibility(View.INVISIBLE);
            }

        }
    }

    public void showChatView() {
        if (this.isReady) {
            if (this.realChatView != null && this.realChatView.getVisibility() != View.VISIBLE) {
                this.realChatView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Common path for every message kind; before the views exist messages are dropped. Once the
     * list holds more than 40 rows a running pull-to-refresh is closed, matching the limit in
     * refreshList.
     */
    public void addChatMessage(ChatItem message) {
        if (this.isReady) {
            hideUserIn();
            Logger.debug("hsw", "0105 addMessage()");
            if (chatAdapter.getCount() > 40) {
                refreshView.setLastUpdated(null);
                refreshView.onRefreshComplete();
            }

            if (AppEnvironment.hasNavigationBar()) {
            }

            chatAdapter.addItem(message);
        }
    }

    /**
     * The id is stored only if the list has rows, so filtering an empty list does not affect later
     * history batches.
     */
    public void filterUserMessages(long userId) {
        if (this.chatAdapter != null && this.chatAdapter.getCount() > 0) {
            this.filterUserId = userId;
            this.chatAdapter.removeUserMessages(userId);
        }

    }

    /**
     * Builds a chat line from a gift-send parser. Lines where the current user is the sender or
     * the receiver use ChatMessageItem.DEFAULT_TEXT_COLOR, others gray; line breaks become spaces
     * before emoji parsing, and the emoji parser is the animated one when the room setting asks
     * for it.
     */
    public void addAudioMessage(GiftSendParser parser) {
        if (this.isReady) {
            RoomMember opUser = parser.getSender();
            RoomMember roomUser = null;
            if (parser.getReceiver() != null) {
                roomUser = parser.getReceiver();
            }

            long myId = AppSettings.getInstance().getUserId();
            boolean isMe = opUser != null && opUser.getUserId() == myId || roomUser != null && roomUser.getUserId() == myId;
            int color = Color.parseColor("#474747");
            color = isMe ? ChatMessageItem.DEFAULT_TEXT_COLOR : color;
            if (!TextUtils.isEmpty(parser.getContent())) {
                parser.setContent(parser.getContent().replace("\n", " "));
                parser.setContent(parser.getContent().replace("\r", " "));
            }

            EmojiParser emojiParser = (!CommonSetting.getInstance().isRoomNewAnimEmo() ? EmojiParser.getInstance(this.context) : EmojiParser.getAnimatedInstance(this.context));
            CharSequence span = emojiParser.parseText(parser.getContent(), color);
            ChatMessageItem item = new ChatMessageItem(this.context, opUser, roomUser, span, 0, 0);
            this.addChatMessage(item);
        }
    }

    /**
     * The action is stored in pendingAction; when roomInfo is still null it is not run here, and
     * onRoomInfo runs it once a new room starts. It clears pendingAction after adding its line, so
     * it runs at most once.
     */
    public void addGuardMessage(final String guardName) {
        if (this.isReady) {
            this.pendingAction = () -> {
                // The acting user is the signed-in user (with the stealth name when stealth is
                // on), or for visitors a member with id -999 and the stored visitor name; with no
                // stored name it stays null.
                RoomMember opUser = null;
                if (!AppSettings.getInstance().isVisitor()) {
                    opUser = new RoomMember();
                    opUser.setUserId(AppSettings.getInstance().getUserId());
                    if (AppSettings.getInstance().isStealth()) {
                        opUser.setNickname(ResourceUtil.getStringRes(R.string.kk_stealth));
                    } else {
                        opUser.setNickname(AppSettings.getInstance().getNickname());
                    }
                } else {
                    String visitorName = ConfigMap.getInstance().getValue(TagConstants.VisitorKeys.visitorNameKey);
                    if (!TextUtils.isEmpty(visitorName)) {
                        opUser = new RoomMember();
                        opUser.setUserId(-999L);
                        opUser.setNickname(visitorName);
                    }
                }

                // The first member of the line is built from the room's own info, so it carries
                // the room owner's name, portrait and id.
                RoomMember guardianUser = new RoomMember();
                guardianUser.setMys(false);
                guardianUser.identity = 3;
                guardianUser.roomSource = this.roomInfo.roomSource;
                guardianUser.setNickname(this.roomInfo.getNickname());
                guardianUser.setPortraitUrl(this.roomInfo.getPortraitUrl());
                guardianUser.setUserId(this.roomInfo.getUserId());
                ChatMessageItem item = new ChatMessageItem(this.context, guardianUser, opUser, guardName, 0, 0);
                this.addChatMessage(item);
                this.pendingAction = null;
            };
            if (this.roomInfo != null) {
                this.pendingAction.run();
            }
        }
    }

    /**
     * Turns a room chat socket message into a list row. Lines involving the current user get
     * DEFAULT_TEXT_COLOR unless the message type is 2; the image type is read only when the image
     * flag is 1 or 2. Only types 0 and 1 produce a row; other types are ignored.
     */
    public void addSocketMessage(RoomChatMessageParser parser) {
        if (this.isReady) {
            RoomMember opUser = parser.getSender();
            RoomMember roomUser = null;
            if (parser.getReceiver() != null) {
                roomUser = parser.getReceiver();
            }

            long myId = AppSettings.getInstance().getUserId();
            boolean isMe = opUser != null && opUser.getUserId() == myId || roomUser != null && roomUser.getUserId() == myId;
            int color = -16777216;
            color = isMe && 2 != parser.getMessageType() ? ChatMessageItem.DEFAULT_TEXT_COLOR : color;
            if (!TextUtils.isEmpty(parser.getContent())) {
                parser.setContent(parser.getContent().replace("\n", " "));
                parser.setContent(parser.getContent().replace("\r", " "));
            }

            EmojiParser emojiParser = (!CommonSetting.getInstance().isRoomNewAnimEmo() ? EmojiParser.getInstance(this.context) : EmojiParser.getAnimatedInstance(this.context));
            CharSequence span = emojiParser.parseText(parser.getContent(), color);
            int isShowImg = parser.getImageFlag();
            int imgType = 0;
            if (isShowImg == 1 || isShowImg == 2) {
                imgType = parser.getImageType();
            }
            ChatMessageItem item;
            switch (parser.getMessageType()) {
                case 0:
                case 1:
                    item = new ChatMessageItem(this.context, opUser, roomUser, span, isShowImg, imgType, parser.getExtra(), parser.userProps);
                    this.addChatMessage(item);
                default:
                    break;
            }

        }
    }

    public void addPendingMessage(PendingMessageHolder.PendingMessage message) {
        if (this.isReady) {
            PendingChatItem item = new PendingChatItem(this.context, message);
            this.addChatMessage(item);
        }
    }

    /**
     * Shows text in the user-in bar rather than the list, as a member with id -999 whose nickname
     * is the text; caching it under -999 replaces any earlier tip. The text is also announced
     * through copyMessageText, and the list follows to its end if it was already there.
     */
    public void addTipMessage(String text, ChatItem.ChatItemListener listener) {
        if (this.isReady) {
            RoomMember user = new RoomMember();
            user.setNickname(text);
            user.setUserId(-999L);
            RoomInfoPool.cacheRoomInfo(-999L, user);
            UserEnterItem item = new UserEnterItem(this.context, user, null, false, 0);
            item.setListener(listener);
            this.userInPresenter.addMessage(item);
            this.copyMessageText(item);
            if (this.isAtBottom) {
                this.chatListView.smoothScrollToPosition(this.chatListView.getCount());
            }
        }
    }

    /**
     * Member entries go to the user-in bar with the member's car, medal flag and source type, not
     * to the chat list.
     */
    public void addSystemMessage(RoomMemberParser parser, ChatItem.ChatItemListener listener) {
        if (this.isReady) {
            UserEnterItem item = new UserEnterItem(this.context, parser.getMemberInfo(), parser.getCar(), parser.isHasMedal(), parser.getSourceType());
            item.setListener(listener);
            this.userInPresenter.addMessage(item);
            this.copyMessageText(item);
            if (this.isAtBottom) {
                this.chatListView.smoothScrollToPosition(this.chatListView.getCount());
            }
        }
    }

    /**
     * Only hits by the current user are shown; hits by other users are ignored.
     */
    public void addGiftHitMessage(GiftHitMessage message, boolean isKnight) {
        if (this.isReady) {
            RoomMember hitUser = new RoomMember(message.getUserId(), message.getNickname());
            if (hitUser.getUserId() == AppSettings.getInstance().getUserId()) {
                hitUser.setMedalList(message.userMedalList);
                hitUser.setRichLevel(message.getRichLevel());
                hitUser.setMys(message.isMys());
                ChatBroadcastMessage chatMessage = new ChatBroadcastMessage(this.context, hitUser, message.getGiftName(), message.getWinType(), message.getTotalMoney(), message.giftId, message.hitId, message.hitTimes, isKnight);
                this.addChatMessage(chatMessage);
            }
        }
    }

    public void onBoxWinResult(BoxWinResult boxResult) {
    }

    public void onChatMsg(ChatMsgParser parser, boolean flag) {
    }

    public void onUpgradeInfo(UpgradeInfoParser parser) {
    }


    public void onUpgradeShow(UpgradeInfoParser parser) {
    }

    public void onUpgradeHide(UpgradeInfoParser parser) {
    }

    public void onPostList(int state, ArrayList<PostContent> posts, boolean hasMore) {
    }

    /**
     * Showing the bar also clears the emoji state and adds a 5dp bottom margin to the list; see
     * InputBar.showInput.
     */
    public void showInputBar() {
        if (this.isReady) {
            this.inputBar.showInput();
        }
    }

    public void hideInputBar() {
        if (this.isReady) {
            this.inputBar.hideInput();
        }
    }

    /**
     * Zero is ignored. While isKeyboardVisible is false the navigation bar height is added, for
     * example 600 + 126 = 726, so the value matches what onShown would have applied.
     */
    public void setChatHeight(int height) {
        if (height != 0) {
            this.chatHeight = height;
            if (AppEnvironment.hasNavigationBar() && !this.isKeyboardVisible) {
                this.chatHeight += AppEnvironment.navigationBarHeight;
            }

            if (this.isReady) {
                this.applyDefaultChatHeight();
            }
        }

    }

    /**
     * Applies chatHeight plus delta without storing it, so the next applyDefaultChatHeight undoes
     * it; for example 600 and -100 give 500. A negative chatHeight still gives 0.
     */
    public void adjustChatHeight(final int delta) {
        if (this.isReady && delta != 0) {
            this.handler.post(() -> {
                ViewGroup.LayoutParams params = this.realChatView.getLayoutParams();
                if (this.chatHeight < 0) {
                    params.height = 0;
                } else {
                    params.height = this.chatHeight + delta;
                }

                this.realChatView.setLayoutParams(params);
            });
        }
    }

    /**
     * Posted to the handler, so it takes effect after work already queued there, such as a pending
     * resize.
     */
    public void applyDefaultChatHeight() {
        if (this.isReady) {
            this.handler.post(() -> {
                ViewGroup.LayoutParams params = this.realChatView.getLayoutParams();
                if (this.chatHeight < 0) {
                    params.height = 0;
                } else {
                    params.height = this.chatHeight;
                }

                this.realChatView.setLayoutParams(params);
            });
        }
    }

    public void hideKeyboard() {
        if (this.isReady) {
            CommonUtil.hideSoftInput(this.context, this.inputBar.getEditText());
        }
    }

    public void hideChatList() {
        if (this.isReady) {
            this.chatListLayout.setVisibility(View.GONE);
        }
    }

    public void showChatList() {
        if (this.isReady) {
            this.chatListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts the nickname as a mention tied to the user id, then focuses the field and toggles
     * the soft keyboard.
     */
    public void setInputText(String text, long userId) {
        if (this.isReady) {
            this.getInputBar().insertMention(text, userId);
            this.getInputBar().focusInput();
        }
    }

    /**
     * Posted to the handler, so the check on the user-in view runs on the handler's thread after
     * earlier posted work.
     */
    private void hideUserIn() {
        if (this.isReady) {
            if (this.handler != null) {
                this.handler.post(() -> {
                    if (!this.userInView.isShown()) {
                        this.userInView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public void addNoticeMessage(ContentParser parser) {
        if (this.isReady) {
            ChatNoticeMessage item = new ChatNoticeMessage(this.context, parser.getContent());
            this.addChatMessage(item);
        }
    }

    public void addNoticeText(String text) {
        if (this.isReady) {
            ChatNoticeMessage item = new ChatNoticeMessage(this.context, text);
            this.addChatMessage(item);
        }
    }

    public void addPkCompereMessage(long closeCountdown, String startingTime, RoomItem badge, boolean action, boolean showBtn, boolean showStop) {
        if (this.isReady) {
            PkCompereMessageItem item = new PkCompereMessageItem(this.context, closeCountdown, startingTime, badge, action, showBtn, showStop);
            this.addChatMessage(item);
        }
    }

    public void addPkRoleMessage(long startingCountdown, String cueMsg, RoomItem badge, long endingCountdown, boolean showCountdown, Badge leftBadge, Badge rightBadge, Badge pkBadge) {
        if (this.isReady) {
            PkRoleMessageItem item = new PkRoleMessageItem(this.context, startingCountdown, cueMsg, badge, endingCountdown, showCountdown, leftBadge, rightBadge, pkBadge);
            this.addChatMessage(item);
        }
    }

    public void onUserAmount(UserAmountParser parser) {

    }

    public void addGiftMessage(GiftMessageParser parser) {
        if (this.isReady) {
            GiftChatItem giftChatItem = new GiftChatItem(this.context, parser);
            this.addChatMessage(giftChatItem);
        }
    }

    public void onGiftSendParsed(GiftSendParser2 parser) {
    }

    public void onRoomEvent(RoomEvent event) {
    }

    public void onPageReset() {
    }

    public void onGiftSent(RoomMember userTo, RoomMember userFrom, String giftName, int giftId, int sendCount) {
    }

    public void addRoomEvent(RoomEventMessage eventMessage) {
    }

    public void onGuardInfo(GuardInfo guardInfo) {
    }

    public void addRichMessage(RoomMember userTo, RoomMember userFrom, CharSequence content) {
        if (this.isReady) {
            ChatCustomMessage item = new ChatCustomMessage(this.context, userTo, userFrom, content, ChatCustomMessage.DEFAULT_COLOR);
            this.addChatMessage(item);
        }
    }

    public void addRedMessage(RoomMember userTo, RoomMember userFrom, CharSequence content) {
        if (this.isReady) {
            ChatCustomMessage item = new ChatCustomMessage(this.context, userTo, userFrom, content, Color.RED);
            this.addChatMessage(item);
        }
    }

    /**
     * The second argument reaches addHistory as its room id and must equal currentRoomId there, or
     * the whole batch is dropped.
     */
    public void addHistoryMessages(ArrayList<ChatItem> items, long time) {
        if (this.isReady) {
            // The amount by which the batch plus the current list would exceed 60. For example, 50
            // incoming and 25 shown gives 15. The batch comes newest first (addHistory shows it
            // reversed), so the oldest are dropped from its end.
            int index = items.size() + this.chatAdapter.getCount() - 60;
            if (index > 0) {
                for (int i = 0; i < index; ++i) {
                    items.remove(items.size() - 1);
                }
            }

            this.chatAdapter.addHistory(items, time);
        }
    }

    public void onChatMessageParsed(ChatMessageParser parser) {
    }

    /**
     * Created lazily, bound to the calling thread's Looper. Message 0 runs the unclaimed package
     * check that onRoomInfo schedules; message 1 closes the pull-to-refresh indicator, used as the
     * timeout in refreshList.
     */
    @Override
    public Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            checkUnclaimedPackage();
                            break;
                        case 1:
                            refreshView.setLastUpdated(null);
                            refreshView.onRefreshComplete();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        return this.handler;
    }

    @Override
    public void onRoomEnter() {
    }

    @Override
    public void onRoomLeave() {
    }

    /**
     * Notifies the chat listener only on a follow, not an unfollow, and only for the room that is
     * shown.
     */
    @Override
    public void onFollowChanged(boolean follow, long roomId) {
        if (this.isReady) {
            if (this.chatListener != null && this.chatListener.get() != null && follow && roomId == this.currentRoomId) {
                this.chatListener.get().onFollowed();
            }

        }
    }

    /**
     * Undoes what onShown added, so a shown-then-hidden pair leaves chatHeight unchanged, for
     * example 600 to 726 and back to 600.
     */
    @Override
    public void onHidden() {
        if (this.isReady) {
            this.isKeyboardVisible = true;
            if (AppEnvironment.hasNavigationBar()) {
                this.chatHeight -= AppEnvironment.navigationBarHeight;
            }

            this.applyDefaultChatHeight();
        }
    }

    /**
     * Adds the navigation bar height when the device has one and marks isKeyboardVisible false,
     * which setChatHeight reads.
     */
    @Override
    public void onShown() {
        if (this.isReady) {
            this.isKeyboardVisible = false;
            if (AppEnvironment.hasNavigationBar()) {
                this.chatHeight += AppEnvironment.navigationBarHeight;
            }

            this.applyDefaultChatHeight();
        }
    }

    @Override
    public void onPreEnter() {
    }

    @Override
    public void onPagePaused() {
    }

    @Override
    public void onHeightChanged(int newHeight) {
    }

    /**
     * Only the keyboard callbacks read this flag; messages are still added while suspended.
     */
    public void suspendChat() {
        this.isSuspended = true;
    }

    public void resumeChat() {
        this.isSuspended = false;
    }

    /**
     * Runs only when CommonUtil.runIfEnabled lets it. The item summary, with emoji stripped for
     * ChatMessageItem rows, is announced through the list for accessibility and logged.
     */
    protected void copyMessageText(final ChatItem item) {
        CommonUtil.runIfEnabled(() -> {
            String summary = item.getSummary();
            if (item instanceof ChatMessageItem) {
                summary = (String) EmojiParser.stripEmoji(summary);
            }

            CommonUtil.announceForAccessibility(this.chatListView, summary);
            Logger.info(LOG_TAG, "content => " + summary);
        });
    }

    /**
     * Unregisters from ListenerDispatcher, clears the rows and the chat image cache, tears down
     * the user-in queue and view, and drops every pending handler message and callback, since a
     * null token matches all. InputBar.release then nulls the bar's handler so its later posts are
     * skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerDispatcher.removeListener(this);
        if (this.chatAdapter != null) {
            this.chatAdapter.clear();
            ChatImageCache.clear();
        }

        if (this.userInPresenter != null) {
            this.userInPresenter.clear();
        }

        if (this.userInView != null) {
            this.userInView.destroy();
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.inputBar != null) {
            this.inputBar.release();
        }

        SocketMessageCache.endCacheOnDestroy(this.getClass().getSimpleName());
    }

    /**
     * Leaving the room clears the list and cancels the per-room timers through resetChatState.
     */
    @Override
    public void onExit() {
        super.onExit();
        this.resetChatState();
    }

    /**
     * resetChatState here means the list starts empty when the page resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("hsw", "0105 beforeNewRoom()");
        this.resetChatState();
    }

    /**
     * Cancels the delayed package check (message 0) and both check tasks, calls clear on every row
     * before emptying the list, and resets the user-in queue. A pending message 1 is left in
     * place.
     */
    protected void resetChatState() {
        if (this.handler != null && this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(this.userCheckTask);
            this.handler.removeCallbacks(this.roomCheckTask);
        }

        if (this.chatAdapter != null) {
            this.chatAdapter.clearItems();
            this.chatAdapter.notifyDataSetChanged();
        }

        if (this.userInPresenter != null) {
            this.userInPresenter.reset();
        }

    }

    /**
     * Stores the room info and does the rest on the handler: builds the views on first use, ends
     * any refresh, restarts the history clock, clears the input and reloads horn data. For the
     * room already shown it only reports an existing follow; for a new room it takes the new id,
     * schedules the package check after 240 s, restarts both check tasks and runs a pending guard
     * message.
     */
    @Override
    public void onRoomInfo(GiftListInfo object) {
        this.roomInfo = object;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ChatPanel.this.isReady) {
                    ChatPanel.this.initViews(ChatPanel.this.context, ChatPanel.this.containerView);
                }

                Logger.debug("hsw", "0105 onNewRoom()");
                ChatPanel.this.isRefreshing.set(false);
                ChatPanel.this.refreshView.setLastUpdated(null);
                ChatPanel.this.refreshView.onRefreshComplete();
                ChatPanel.this.lastEnterTime = System.currentTimeMillis();
                ChatPanel.this.getInputBar().clearInput();
                ChatPanel.this.getInputBar().loadHornCount();
                ChatPanel.this.getInputBar().loadHornLimits();
                if (ChatPanel.this.currentRoomId == ChatPanel.this.roomInfo.getUserId()) {
                    if (AppSettings.getInstance().isFollowing(ChatPanel.this.currentRoomId) && ChatPanel.this.chatListener != null) {
                        ChatLifecycleListener listener = ChatPanel.this.chatListener.get();
                        if (listener != null) {
                            listener.onFollowed();
                        }
                    }
                } else {
                    if (ChatPanel.this.roomInfo != null) {
                        ChatPanel.this.currentRoomId = ChatPanel.this.roomInfo.getUserId();
                    }

                    if (ChatPanel.this.handler != null) {
                        // The old check tasks are removed before scheduleRoomCheck and
                        // scheduleUserCheck post them again, so one copy of each stays queued.
                        ChatPanel.this.handler.sendMessageDelayed(ChatPanel.this.handler.obtainMessage(0), 240000L);
                        ChatPanel.this.handler.removeCallbacks(ChatPanel.this.roomCheckTask);
                        ChatPanel.this.handler.removeCallbacks(ChatPanel.this.userCheckTask);
                    }

                    ChatPanel.this.scheduleRoomCheck();
                    ChatPanel.this.scheduleUserCheck();
                    if (ChatPanel.this.pendingAction != null) {
                        ChatPanel.this.pendingAction.run();
                    }

                }
            }
        });
    }

    /**
     * Signed-in users who follow the room or own it get no room check; others, visitors included,
     * have roomCheckTask run 130 s later.
     */
    protected void scheduleRoomCheck() {
        if (!AppSettings.getInstance().isVisitor()) {
            if (AppSettings.getInstance().isFollowing(this.roomInfo.getUserId()) || AppSettings.getInstance().getUserId() == this.roomInfo.getUserId()) {
                return;
            }
        }

        if (this.handler != null) {
            this.handler.postDelayed(this.roomCheckTask, 130000L);
        }

    }

    /**
     * Skipped when the room is the current user's own; otherwise userCheckTask runs after 90 s.
     */
    protected void scheduleUserCheck() {
        if (this.currentRoomId != AppSettings.getInstance().getUserId()) {
            this.handler.postDelayed(this.userCheckTask, 90000L);
        }

    }

    /**
     * When it runs, onPageReset is called if the user still does not follow the room; removing
     * itself afterwards drops any other queued copy of the same task.
     */
    @NonNull
    protected Runnable createRoomCheckTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (!AppSettings.getInstance().isFollowing(ChatPanel.this.roomInfo.getUserId())) {
                    ChatPanel.this.onPageReset();
                }

                if (ChatPanel.this.handler != null) {
                    ChatPanel.this.handler.removeCallbacks(this);
                }

            }
        };
    }

    /**
     * Runs onUserChanged only when the room is not the current user's own, then drops any other
     * queued copy of itself.
     */
    @NonNull
    protected Runnable createUserCheckTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (ChatPanel.this.currentRoomId != AppSettings.getInstance().getUserId()) {
                    ChatPanel.this.onUserChanged();
                }

                if (ChatPanel.this.handler != null) {
                    ChatPanel.this.handler.removeCallbacks(this);
                }

            }
        };
    }

    /**
     * The flag is stored as isPageVisible, which checkHornBalance requires before it shows the
     * balance dialog.
     */
    @Override
    public void setFullScreen(boolean isFullScreen) {
        super.setFullScreen(isFullScreen);
        this.isPageVisible = isFullScreen;
    }

    /**
     * Consumes the back press only while the emoji panel is open and a listener exists, collapsing
     * the input instead.
     */
    @Override
    public boolean handleBack(boolean doubleClick) {
        boolean result = false;
        if (this.getInputBar() != null && this.getInputBar().isEmotionShown && this.getInputBar().inputListener != null) {
            this.getInputBar().inputListener.collapseInput();
            result = true;
        }

        return result;
    }

    @Override
    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the listener's checkLogin(false) returns true nothing more happens; otherwise a prompt
     * row is added to the chat list.
     */
    public void showLoginPrompt() {
        if (this.getInputBar() != null && this.getInputBar().inputListener != null && this.getInputBar().inputListener.checkLogin(false)) {
            return;
        }

        this.addChatMessage(new ChatPromptMessage(this.context));
    }

    public void cancelUserCheck() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.userCheckTask);
        }

    }

    @Override
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * On entering full screen the current height is saved; if the owner is not found the method
     * returns before any height is applied. Otherwise the chat fills the screen minus 110dp, for
     * example 1920 - 330 = 1590. On leaving, a positive saved height is restored.
     */
    @Override
    public void onFullScreenToggled(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            this.savedChatHeight = this.chatHeight;
            if (AppSettings.getInstance().findUser(this.ownerId) == null) {
                return;
            }
            this.chatHeight = CommonUtil.getScreenPoint().y - CommonUtil.dpToPx(this.context, 110.0F);
        } else if (this.savedChatHeight > 0) {
            this.chatHeight = this.savedChatHeight;
        }

        this.applyDefaultChatHeight();
    }

    /**
     * Builds a message aimed at one user and sends it through the input callback; without a
     * callback nothing is sent.
     */
    public void sendMessage(long userId, String content, int flag) {
        if (this.context != null) {
            String message = SocketMessageBuilder.buildTargetedMessage(userId, content, flag);
            if (this.inputCallback != null) {
                this.inputCallback.sendMessage(message);
            }
        }

    }

    /**
     * 输入工具条
     */
    public static class InputBar {
        /**
         * Static, so a value written by loadHornLimits is shared by every InputBar.
         */
        protected static long DEFAULT_HORN_INTERVAL = 10000L;
        /**
         * Request types for a horn: sendHorn uses TYPE_HORN while hasHornQuota is set and
         * TYPE_NORMAL otherwise, and onHornSent branches on the same value.
         */
        public static int TYPE_NORMAL = 0;
        public static int TYPE_HORN = 1;
        private final View inputLayout;
        private final KKChatEditText editText;
        private final View emotionButton;
        private final View sendButton;
        RoomCallbacks.ChatInputCallback inputListener;
        /**
         * Set by a quick-tag click so that the next clearInput keeps the typed text; clearInput
         * resets it after one use.
         */
        private boolean keepInputText;
        private boolean isEmotionShown = false;
        private boolean isHornMode = false;
        private Spanned hornHint;
        /**
         * hasHornQuota is true while setHornCount last got a non-zero count; hornCount is the
         * remaining count read from the room tag request.
         */
        private boolean hasHornQuota = false;
        private int hornCount = 0;
        private Handler handler;
        private ChatPanel chatPanel;
        protected Dialog dialog;
        /**
         * Filled by setHornLimits with, in order, the used count, total count, original price and
         * current price from the limits request; updateHornHint compares the first two to choose a
         * price.
         */
        private long hornPriceA;
        private long hornPriceB;
        private long hornPriceC;
        private long hornPriceD;

        /**
         * Finds the input views and wires the send, emoji and text-change listeners. The listener
         * is not set yet here, so the initial setEmotionState and setHornMode calls only set
         * icons, hint and padding; the handler is assigned last.
         */
        public InputBar(ChatPanel panel, View containerView, Handler handler) {
            this.chatPanel = panel;
            this.inputLayout = containerView.findViewById(R.id.input_layout);
            this.editText = (KKChatEditText) containerView.findViewById(R.id.chat_edit);
            this.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // The send button changes color with the text: the state list when there is
                    // text, plain gray when empty.
                    if (InputBar.this.sendButton != null) {
                        if (charSequence != null && charSequence.length() > 0) {
                            ((TextView) InputBar.this.sendButton).setTextColor(panel.context.getResources().getColorStateList(R.color.kk_new_room_sendbtn_txt_color));
                        } else {
                            ((TextView) InputBar.this.sendButton).setTextColor(panel.context.getResources().getColor(R.color.kk_666666));
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            this.emotionButton = containerView.findViewById(R.id.emotion_btn);
            // Without a listener the click does nothing; with one it flips the emoji state,
            // updates the icon and panel, and reports only the opening.
            this.emotionButton.setOnClickListener(view -> {
                if (this.inputListener != null) {
                    if (this.isEmotionShown) {
                        this.isEmotionShown = false;
                    } else {
                        this.isEmotionShown = true;
                        RemarkReporter.insertNormalPage(panel.context, "308", "30802");
                    }

                    this.setEmotionState(this.isEmotionShown);
                    this.inputListener.onEmotionClick(this.isEmotionShown);
                }

            });
            this.sendButton = containerView.findViewById(R.id.send_btn);
            this.sendButton.setOnClickListener(view -> {
                this.sendInput();
            });
            this.setEmotionState(this.isEmotionShown);
            this.setHornMode(this.isHornMode);
            this.handler = handler;
        }

        public void setInputListener(RoomCallbacks.ChatInputCallback inputListener) {
            this.inputListener = inputListener;
        }

        /**
         * Posted so it runs after queued handler work; a text kept because of a tag click survives
         * once, and the flag is then reset.
         */
        public void clearInput() {
            if (this.handler != null) {
                this.handler.post(() -> {
                    if (!this.keepInputText) {
                        this.editText.setText("");
                    }

                    this.keepInputText = false;
                });
            }

        }

        public KKChatEditText getEditText() {
            return this.editText;
        }

        /**
         * Posted to the edit text so focus is requested after the view is laid out; the soft
         * keyboard is toggled, not forced open.
         */
        public void focusInput() {
            if (this.editText != null) {
                this.editText.post(() -> {
                    this.editText.requestFocus();
                    CommonUtil.toggleSoftInput(KKCommonApplication.getInstance());
                });
            }

        }

        /**
         * Shows the bar, moves the list 5dp up with a bottom margin, and starts with the emoji
         * panel closed.
         */
        public void showInput() {
            this.inputLayout.setVisibility(View.VISIBLE);
            this.editText.requestFocus();
            ((RelativeLayout.LayoutParams) this.chatPanel.chatListLayout.getLayoutParams()).setMargins(0, 0, 0, CommonUtil.dpToPx(this.chatPanel.context, 5.0F));
            this.isEmotionShown = false;
            this.setEmotionState(this.isEmotionShown);
        }

        /**
         * Hides the bar, removes the list margin again and resets the emoji and horn flags through
         * resetInputState.
         */
        public void hideInput() {
            this.inputLayout.setVisibility(View.GONE);
            this.editText.clearFocus();
            this.resetInputState();
            ((RelativeLayout.LayoutParams) this.chatPanel.chatListLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        public boolean isSendingEnabled() {
            return false;
        }

        /**
         * True while the input layout is on screen, between showInput and hideInput.
         */
        public boolean isShowing() {
            return this.inputLayout.getVisibility() == View.VISIBLE;
        }

        public boolean isEmotionOpen() {
            return this.isEmotionShown;
        }

        public void resetInputState() {
            this.isEmotionShown = false;
            this.isHornMode = false;
            this.setEmotionState(this.isEmotionShown);
        }

        /**
         * Keeps the panel and the icon in step; the panel calls are skipped when no listener is
         * set, but the icon still changes.
         */
        public void setEmotionState(boolean isOpen) {
            if (isOpen) {
                if (this.inputListener != null) {
                    this.inputListener.showEmotionPanel();
                }

                ((ImageView) this.emotionButton).setImageResource(R.drawable.kk_emo_pressed);
            } else {
                if (this.inputListener != null) {
                    this.inputListener.hideEmotionPanel();
                }

                ((ImageView) this.emotionButton).setImageResource(R.drawable.kk_emo_normal);
            }

        }

        public void insertMention(String nickname, long userId) {
            this.editText.insertMention(nickname, userId);
        }

        /**
         * Skipped when login is needed. On success the remaining count of the ticket with id
         * "100001" becomes hornCount, the last match winning; if none matches, the earlier count
         * is kept and still passed to setHornCount.
         */
        public void loadHornCount() {
            if (!CommonSetting.getInstance().needsLogin()) {
                TaskQueue.getInstance().add(new GetRoomTagReq(this.chatPanel.context, "100001", (response) -> {
                    if (response.isSuccess()) {
                        ArrayList<GiftTicket> tickets = response.ticketList;
                        if (tickets != null && tickets.size() > 0) {
                            for (int i = 0; i < tickets.size(); ++i) {
                                if (tickets.get(i) != null && "100001".equals(String.valueOf(tickets.get(i).ticketId))) {
                                    this.hornCount = tickets.get(i).remainCount;
                                }
                            }
                        }

                        this.setHornCount(this.hornCount);
                    }

                }));
            }
        }


        /**
         * Stops when the listener's checkLogin(true) returns true, and acts only when
         * CommonUtil.isClickAllowed allows. Horn mode needs text and a room id above 0, refuses
         * stealth users and texts over 40 characters, and clears the field after sending. Normal
         * mode sends the mention-aware text after red packet command handling.
         */
        private void sendInput() {

            if (this.inputListener != null && this.inputListener.checkLogin(true)) {
                return;
            }

            if (CommonUtil.isClickAllowed()) {
                if (this.isHornMode) {
                    String hornText = this.editText.getText().toString();
                    if (!TextUtils.isEmpty(hornText) && this.chatPanel.currentRoomId > 0) {
                        if (AppSettings.getInstance().isStealth()) {
                            CommonUtil.showToast(R.string.kk_horn_stealth_hint);
                        } else if (hornText.length() > 40) {
                            CommonUtil.showToast(R.string.kk_horn_max_len);
                        } else {
                            RemarkReporter.insertNormalPage(this.chatPanel.context, "308", "30804");
                            this.sendHorn(this.chatPanel.currentRoomId, hornText);
                            this.editText.setText("");
                        }
                    }
                } else {
                    this.editText.setEnabled(true);
                    final String text = this.editText.getResultString();
                    if (text != null && !text.equals("")) {
                        String msg = ChatCommandHandler.handleRedPacketCommand(text);
                        if (!TextUtils.isEmpty(msg)) {
                            this.sendText(msg);
                            // The game command check runs off the main thread for SVIP users or
                            // texts shorter than 40 characters; a resulting code is sent 500 ms
                            // later for SVIP users and 3500 ms later for others.
                            if (VipChecker.isSvip(CommonSetting.getInstance().getFansCount()) || text.length() < 40) {
                                TaskExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String code = ChatCommandHandler.handleGameCommand(text);
                                        if (!TextUtils.isEmpty(code)) {
                                            if (InputBar.this.handler != null) {
                                                InputBar.this.handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        InputBar.this.sendText(code);
                                                    }
                                                }, VipChecker.isSvip(CommonSetting.getInstance().getFansCount()) ? 500L : 3500L);
                                            }
                                        }

                                    }
                                });
                            }
                        }
                    }
                }

            }
        }

        /**
         * Wraps the text as a plain room chat message with type 0 and target -1, and reports the
         * send only when a listener exists.
         */
        private void sendText(String msg) {
            String message = SocketMessageBuilder.buildChatMessage(0, -1L, msg, 0, 0);
            if (this.inputListener != null) {
                this.inputListener.sendMessage(message);
                RemarkReporter.insertNormalPage(this.chatPanel.context, "308", "30804");
            }

        }

        /**
         * Sends the horn through TaskQueue. On result code 0 a toast shows only when the returned
         * horn type is 0, and onHornSent gets the requested type, not the returned one. Result
         * code 20020002 leads to checkHornBalance, and any other code shows the failure toast.
         */
        private void sendHorn(long roomId, String hornText) {
            int type = this.hasHornQuota ? TYPE_HORN : TYPE_NORMAL;
            TaskQueue.getInstance().add(new TaskRequest(this.chatPanel.context, roomId, hornText, type, (response) -> {
                if (response.getResultCode() == 0L) {
                    int returnedType = response.getHornType();
                    long leftBalance = response.getLeftMoney();
                    if (returnedType == 0) {
                        CommonUtil.showToast(R.string.kk_send_horn_succeed);
                    }

                    this.onHornSent(type, leftBalance);
                } else if (response.getResultCode() == 20020002L) {
                    this.checkHornBalance();
                } else {
                    CommonUtil.showToast(R.string.kk_send_horn_failed);
                }
            }));
        }

        /**
         * Shows the not-enough-money dialog only while isPageVisible is set and checkHornReady
         * returns false; an earlier dialog is dismissed first, so one is open at a time. Its
         * button sets tag "10" and opens payment for the current room, reporting when that opens.
         */
        public void checkHornBalance() {
            if (this.chatPanel.isPageVisible && !this.checkHornReady()) {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }

                this.dialog = new CommonDialog.Builder(this.chatPanel.context).setMessageRes(R.string.kk_not_enough_money).setPositiveButtonRes(R.string.kk_give_money, commonDialog -> {
                    CommonSetting.getInstance().setTagP("10");
                    if (CommonUtil.openPaymentMethods(this.chatPanel.context, this.chatPanel.currentRoomId)) {
                        RemarkReporter.insertNormalPage(this.chatPanel.context, "300", "206");
                    }

                }).build();
                this.dialog.show();
                RemarkReporter.insertNormalPage(this.chatPanel.context, "300", "205");
            }
        }

        /**
         * Returns true, after asking the listener to show the verify prompt, when phone state and
         * identity state are both 0 and verification is required; checkHornBalance then skips the
         * money dialog.
         */
        private boolean checkHornReady() {
            boolean isHornReady;
            if (AppSettings.getInstance().getPhoneState() == 0 && AppSettings.getInstance().getIdentityState() == 0 && AppSettings.getInstance().isVerifyRequired()) {
                if (this.inputListener != null) {
                    this.inputListener.showVerifyPrompt();
                }

                isHornReady = true;
            } else {
                isHornReady = false;
            }

            return isHornReady;
        }

        /**
         * A horn of TYPE_HORN with count left uses one from the quota, for example 3 becomes 2 and
         * the hint updates; TYPE_NORMAL stores the returned balance. A TYPE_HORN send with count 0
         * changes neither. The limits are reloaded afterwards in every case.
         */
        protected void onHornSent(int type, long leftBalance) {
            if (type != TYPE_HORN || this.hornCount <= 0) {
                if (type == TYPE_NORMAL) {
                    AppSettings.getInstance().setMoney(leftBalance);
                }
            } else {
                --this.hornCount;
                this.setHornCount(this.hornCount);
            }

            this.loadHornLimits();
        }

        /**
         * Zero clears the quota and falls back to the price hint from updateHornHint; any other
         * value, negatives included, counts as quota and builds a hint showing the count, applied
         * to the field only while horn mode is on.
         */
        public void setHornCount(int hornCount) {
            if (hornCount == 0) {
                this.hasHornQuota = false;
                this.updateHornHint();
            } else {
                this.hasHornQuota = true;
                this.hornHint = Html.fromHtml(this.chatPanel.context.getResources().getString(R.string.kk_horn_num, String.valueOf(hornCount)));
                if (this.isHornMode && this.editText != null) {
                    this.editText.post(new Runnable() {
                        @Override
                        public void run() {
                            if (InputBar.this.hornHint != null) {
                                InputBar.this.editText.setHint(InputBar.this.hornHint);
                            } else {
                                InputBar.this.editText.setHint(R.string.kk_horn_hint);
                            }

                            InputBar.this.refreshPadding();
                        }
                    });
                }
            }

        }

        /**
         * Runs only without quota. For fans count 100004, a used count below the total shows the
         * current price, else the original price, formatted with thousands separators; other users
         * get the fixed "10,000" text. With the fallback limits (4, 0, 10000, 0), 4 < 0 is false,
         * so the original price 10000 is shown.
         */
        protected void updateHornHint() {
            if (!this.hasHornQuota) {
                if (CommonSetting.getInstance().getFansCount() == 100004) {
                    if (this.hornPriceA < this.hornPriceB) {
                        this.hornHint = Html.fromHtml(this.chatPanel.context.getResources().getString(R.string.kk_horn_tip_svip, CommonUtil.formatThousands(this.hornPriceD)));
                    } else {
                        this.hornHint = Html.fromHtml(this.chatPanel.context.getResources().getString(R.string.kk_horn_tip_svip, CommonUtil.formatThousands(this.hornPriceC)));
                    }
                } else {
                    this.hornHint = Html.fromHtml(this.chatPanel.context.getResources().getString(R.string.kk_horn_tip, "10,000"));
                }

                if (this.isHornMode && this.editText != null) {
                    this.editText.post(() -> {
                        if (this.hornHint != null) {
                            this.editText.setHint(this.hornHint);
                        } else {
                            this.editText.setHint(R.string.kk_horn_hint);
                        }

                        this.refreshPadding();
                    });
                }

            }
        }

        /**
         * Arguments arrive in the order used count, total count, original price, current price,
         * and the hint is rebuilt at once.
         */
        protected void setHornLimits(long priceA, long priceB, long priceC, long priceD) {
            this.hornPriceA = priceA;
            this.hornPriceB = priceB;
            this.hornPriceC = priceC;
            this.hornPriceD = priceD;
            this.updateHornHint();
        }

        /**
         * Only for fans count 100004. On success the static price takes the current price while
         * the used count is below the total and the original price otherwise; on failure fixed
         * limits are used so the hint still has a price.
         */
        public void loadHornLimits() {
            if (CommonSetting.getInstance().getFansCount() == 100004) {
                TaskQueue.getInstance().add(new SimpleRequest(response -> {
                    if (response.getResultCode() == 0L) {
                        if (response.usedCount < response.totalCount) {
                            DEFAULT_HORN_INTERVAL = response.nowPrice;
                        } else {
                            DEFAULT_HORN_INTERVAL = response.originalPrice;
                        }

                        this.setHornLimits(response.usedCount, response.totalCount, response.originalPrice, response.nowPrice);
                    } else {
                        this.setHornLimits(4L, 0L, 10000L, 0L);
                    }
                }));
            }

        }

        /**
         * Types of 0 or below edit the field: the "emo_delete" item sends a key-down event to the
         * edit text, and other emoji insert their code at the cursor, refusing if the text would
         * pass 256 characters. Other types are sent as their own message with the share id, type 1
         * only for fans count 100004. Exceptions are caught and printed.
         */
        public void onEmotionSelected(int type, String emoText, EmotionItem share) {
            try {
                if (type <= 0) {
                    if (TextUtils.equals("emo_delete", emoText)) {
                        KeyEvent downEvent = new KeyEvent(0, 67);
                        this.editText.onKeyDown(67, downEvent);
                    } else {
                        String oldMesage = this.editText.getText().toString();
                        int selectedEnd = this.editText.getSelectionStart();
                        String frontStr = oldMesage.substring(0, selectedEnd);
                        String backStr = oldMesage.substring(selectedEnd, oldMesage.length());
                        EmojiParser emojiParser = EmojiParser.getInstance(this.chatPanel.context);
                        String emoCode = emojiParser.getEmojiCode(emoText);
                        int tempLength = emoCode.toString().length();
                        // For example "hi there" with the cursor at 2 and a 6-character code gives
                        // "hi" + code + " there", 14 characters, well under the limit. The text is
                        // re-parsed into spans sized to the field's height and the cursor goes to
                        // the end.
                        if (oldMesage.length() + tempLength <= 256) {
                            this.editText.setText(emojiParser.parseEmoji(this.editText.getHeight(), frontStr + emoCode + backStr));
                            this.editText.setSelection(this.editText.getText().toString().length());
                        }
                    }
                } else if ((type != 1 || CommonSetting.getInstance().getFansCount() == 100004) && share != null) {
                    String tagMsg = SocketMessageBuilder.buildChatMessage(0, -1L, "", type, share.getId());
                    if (this.inputListener != null) {
                        this.inputListener.sendMessage(tagMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Turning horn mode on hides and disables the emoji button, clears the field, shows the
         * horn hint and hides the emoji panel, toggling the soft keyboard first if the panel was
         * open. Turning it off restores the button and the normal hint. Both paths clear the typed
         * text.
         */
        protected void setHornMode(boolean isHornMode) {
            this.isHornMode = isHornMode;
            if (this.isHornMode) {
                this.emotionButton.setVisibility(View.GONE);
                if (this.editText != null) {
                    this.editText.setText("");
                    if (this.hornHint != null) {
                        this.editText.setHint(this.hornHint);
                    } else {
                        this.editText.setHint(R.string.kk_horn_hint);
                    }

                    this.refreshPadding();
                }

                this.emotionButton.setEnabled(false);
                if (this.inputListener != null) {
                    if (this.isEmotionShown) {
                        CommonUtil.toggleSoftInput(this.chatPanel.context);
                    }

                    this.inputListener.hideEmotionPanel();
                }
            } else {
                this.emotionButton.setVisibility(View.VISIBLE);
                if (this.editText != null) {
                    this.editText.setText("");
                    this.editText.setHint(R.string.kk_room_edit_hint_together);
                    this.refreshPadding();
                }

                this.emotionButton.setEnabled(true);
            }

        }

        /**
         * The right padding widens to 34dp while the emoji button is shown; isShown also needs
         * every parent to be visible, and setHornMode calls this after hiding the button, so horn
         * mode gets 10dp.
         */
        private void refreshPadding() {
            if (this.editText != null && this.chatPanel.context != null) {
                int leftPadding = CommonUtil.dpToPx(this.chatPanel.context, 10.0F);
                int topPadding = CommonUtil.dpToPx(this.chatPanel.context, 3.0F);
                int bottomPadding = CommonUtil.dpToPx(this.chatPanel.context, 3.0F);
                int rightPadding = CommonUtil.dpToPx(this.chatPanel.context, 10.0F);
                if (this.emotionButton.isShown()) {
                    rightPadding = CommonUtil.dpToPx(this.chatPanel.context, 34.0F);
                }

                this.editText.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            }

        }

        /**
         * With the handler null, clearInput and the delayed game command send do nothing after
         * release.
         */
        public void release() {
            this.handler = null;
        }

        public void onRecordsLoaded(List<ResourceItem> list) {
        }

        /**
         * Switches horn mode on a check change only when no login is needed; turning it on is
         * reported.
         */
        private CompoundButton.OnCheckedChangeListener hornCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!CommonSetting.getInstance().needsLogin()) {
                    if (isChecked) {
                        RemarkReporter.insertNormalPage(InputBar.this.chatPanel.context, "308", "30801");
                    }

                    InputBar.this.setHornMode(isChecked);
                }
            }
        };
        /**
         * Sends the tapped view's tag text as a chat message and reports it with "2" in landscape
         * and "1" otherwise. keepInputText is set even without a listener, so the next clearInput
         * keeps the typed text.
         */
        View.OnClickListener tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputBar.this.keepInputText = true;
                String tag = (String) v.getTag();
                String message = SocketMessageBuilder.buildChatMessage(0, -1L, tag, 0, 0);
                if (InputBar.this.inputListener != null) {
                    String param;
                    if (RoomConfig.isLandscape) {
                        param = "2";
                    } else {
                        param = "1";
                    }

                    RemarkReporter.insertNormalRemarkPairs("308", "30805", "key", tag, "param", param);
                    InputBar.this.inputListener.sendMessage(message);
                }

            }
        };
    }

    /**
     * Holds the chat rows for the list. Every access to items locks on ChatListAdapter.class, a
     * lock shared by all instances, and changes are posted to the panel's handler so they happen
     * on its thread.
     */
    public class ChatListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ChatItem> items;
        /**
         * The two view types must stay below getViewTypeCount, which is 2.
         */
        private final int TYPE_TEXT = 0;
        private final int TYPE_AUCTION = 1;

        ChatListAdapter(Context context, ListView chatListView) {
            this.items = new ArrayList<>();
            // The list scrolls to new items on its own only when the last row is already visible.
            chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            this.context = context;
        }

        /**
         * Posted to the handler. At 60 or more rows the oldest 30 are removed and cleared first,
         * so for example 60 rows become 30 and then 31 with the new row. The list follows the new
         * row 100 ms later when it is the user's own chat line or the list was at its bottom, and
         * the row is announced.
         */
        void addItem(ChatItem item) {
            if (ChatPanel.this.handler != null) {
                ChatPanel.this.handler.post(() -> {
                    synchronized (ChatListAdapter.class) {
                        if (item != null && item instanceof ChatItem) {
                            int subLen = 30;
                            if (this.getCount() >= 60) {
                                for (int i = 0; i < subLen; ++i) {
                                    this.items.remove(0).clear();
                                }
                            }

                            this.items.add(item);
                            this.notifyDataSetChanged();
                            if ((!(item instanceof ChatMessageItem) || ((ChatMessageItem) item).sender.getUserId() != AppSettings.getInstance().getUserId()) && !ChatPanel.this.isAtBottom) {
                            } else if (ChatPanel.this.handler != null) {
                                ChatPanel.this.handler.postDelayed(() -> {
                                    ChatPanel.this.chatListView.setSelection(ChatPanel.this.chatListView.getCount());
                                }, 100L);
                            }

                            ChatPanel.this.copyMessageText(item);
                        }

                    }
                });
            }

        }

        /**
         * Accepted only while a refresh is pending and the id matches the current room; either way
         * a stale reply changes nothing. The batch is inserted reversed at the top, so [c, b, a]
         * becomes a, b, c above the existing rows, and the selection moves to its last row so the
         * view stays near the rows already read.
         */
        void addHistory(ArrayList<ChatItem> historyList, long roomId) {
            if (!ChatPanel.this.isRefreshing.get() || roomId != ChatPanel.this.currentRoomId) {
                return;
            }

            ChatPanel.this.isRefreshing.set(false);
            ChatPanel.this.refreshView.setLastUpdated(null);
            ChatPanel.this.refreshView.onRefreshComplete();
            if (historyList != null && historyList.size() != 0 && ChatPanel.this.handler != null) {
                if (ChatPanel.this.handler != null) {
                    ChatPanel.this.handler.post(() -> {
                        synchronized (ChatListAdapter.class) {
                            for (int i = 0; i < historyList.size(); ++i) {
                                this.items.add(i, historyList.get(historyList.size() - i - 1));
                            }

                            this.notifyDataSetChanged();
                            ChatPanel.this.chatListView.setSelection(historyList.size() - 1);
                        }
                    });
                }

                // removeUserMessages posts its work after the insertion above, so the filter also
                // reaches the history rows.
                if (ChatPanel.this.filterUserId != 0L) {
                    this.removeUserMessages(ChatPanel.this.filterUserId);
                }

            }
        }

        /**
         * Does nothing on an empty list. It also ends any pending refresh, then removes only
         * ChatMessageItem rows from that sender, leaving other kinds of row from the same user.
         */
        void removeUserMessages(final long userId) {
            if (ChatPanel.this.handler != null && this.items != null && this.items.size() > 0 && ChatPanel.this.isRefreshing != null && ChatPanel.this.refreshView != null) {
                ChatPanel.this.isRefreshing.set(false);
                ChatPanel.this.refreshView.setLastUpdated(null);
                ChatPanel.this.refreshView.onRefreshComplete();
                ChatPanel.this.handler.post(() -> {
                    synchronized (ChatListAdapter.class) {
                        Iterator<ChatItem> itr = this.items.iterator();

                        while (itr.hasNext()) {
                            ChatItem item = itr.next();
                            if (item instanceof ChatMessageItem && ((ChatMessageItem) item).sender.getUserId() == userId) {
                                itr.remove();
                            }
                        }

                    }

                    this.notifyDataSetChanged();
                });
            }

        }

        /**
         * Each row's clear is called before the list is emptied, so rows can let go of what they
         * hold.
         */
        public void clearItems() {
            synchronized (ChatListAdapter.class) {
                for (ChatItem item : this.items) {
                    item.clear();
                }

                this.items.clear();
            }
        }

        void clear() {
            this.clearItems();
        }

        @Override
        public int getCount() {
            synchronized (ChatListAdapter.class) {
                return this.items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            synchronized (ChatListAdapter.class) {
                return this.getItemType(position);
            }
        }

        /**
         * A position past the end counts as text; getView then returns the prepared row without
         * binding any item to it.
         */
        private int getItemType(int position) {
            if (position >= this.items.size()) {
                return TYPE_TEXT;
            } else {
                ChatItem item = this.items.get(position);
                return item instanceof AuctionChatItem ? TYPE_AUCTION : TYPE_TEXT;
            }
        }

        /**
         * Runs under the items lock. Text rows are inflated once and reused; a reused row drops
         * its old click listeners, gets the default background and padding, and a top margin of
         * 5dp for the first row or 3dp otherwise. Auction rows bind through their own holder and
         * send clicks on the content view to itemClickListener.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            synchronized (ChatListAdapter.class) {
                switch (this.getItemType(position)) {
                    case TYPE_TEXT: {
                        ChatItemViewHolder viewHolder;
                        if (convertView == null) {
                            viewHolder = new ChatItemViewHolder();
                            convertView = LayoutInflater.from(this.context).inflate(R.layout.kk_room_chat_list_item, parent, false);
                            viewHolder.contentView = convertView.findViewById(R.id.content_view);
                            viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
                            viewHolder.content = (ChatItemView) convertView.findViewById(R.id.content);
                            viewHolder.vipEmo = (ImageView) convertView.findViewById(R.id.vip_emo);
                            viewHolder.king = convertView.findViewById(R.id.king);
                            viewHolder.coin = convertView.findViewById(R.id.coin);
                            viewHolder.secondButton = (TextView) convertView.findViewById(R.id.second_btn);
                            viewHolder.head.setDrawBackground(false);
                            convertView.setTag(viewHolder);
                        } else {
                            viewHolder = (ChatItemViewHolder) convertView.getTag();
                            viewHolder.content.setOnClickListener(null);
                            viewHolder.contentView.setOnClickListener(null);
                        }

                        viewHolder.setBgRes(R.drawable.kk_chat_room_item_bg);
                        // A chat bubble (ChatMessageItem) sets its own padding, so a recycled row
                        // gets the layout's padding back before it is bound again.
                        viewHolder.contentView.setPadding(0, CommonUtil.dpToPx(this.context, 2.0F), 0, CommonUtil.dpToPx(this.context, 2.0F));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        if (position == 0) {
                            params.setMargins(CommonUtil.dpToPx(10.0F), CommonUtil.dpToPx(this.context, 5.0F), CommonUtil.dpToPx(this.context, 5.0F), CommonUtil.dpToPx(this.context, 2.0F));
                            ((RelativeLayout) convertView).getChildAt(0).setLayoutParams(params);
                        } else {
                            params.setMargins(CommonUtil.dpToPx(10.0F), CommonUtil.dpToPx(this.context, 3.0F), CommonUtil.dpToPx(this.context, 5.0F), CommonUtil.dpToPx(this.context, 2.0F));
                            ((RelativeLayout) convertView).getChildAt(0).setLayoutParams(params);
                        }

                        if (this.items.size() <= position) {
                            break;
                        }

                        final ChatItem item = this.items.get(position);
                        viewHolder.content.setItem(item);
                        // The avatar, crown and vip image are hidden by default, so bindView decides
                        // whether they show.
                        viewHolder.head.setVisibility(View.GONE);
                        viewHolder.king.setVisibility(View.GONE);
                        viewHolder.vipEmo.setVisibility(View.GONE);
                        item.bindView(viewHolder);
                        // Clickable rows with a second button take clicks there; other clickable
                        // rows take them on the text and its container. The text itself is made
                        // non-clickable with no movement method, so only these listeners react.
                        if (item instanceof ChatItem.ClickableItem) {
                            if (item instanceof ChatItem.SecondButtonItem) {
                                viewHolder.secondButton.setOnClickListener(view -> {
                                    ChatPanel.this.itemClickListener.onItemClick(item);
                                });
                            } else if (item instanceof ChatItem.SecondButtonOnlyItem) {
                                viewHolder.secondButton.setOnClickListener(view -> {
                                    ChatPanel.this.itemClickListener.onItemClick(item);
                                });
                            } else {
                                viewHolder.content.setOnClickListener(view -> {
                                    if (ChatPanel.this.itemClickListener != null) {
                                        ChatPanel.this.itemClickListener.onItemClick(item);
                                    }
                                });
                                viewHolder.contentView.setOnClickListener(view -> {
                                    if (ChatPanel.this.itemClickListener != null) {
                                        ChatPanel.this.itemClickListener.onItemClick(item);
                                    }
                                });
                            }

                            viewHolder.content.setClickable(false);
                            viewHolder.content.setMovementMethod(null);
                        } else if (item instanceof ChatItem.LinkableItem) {
                            ((ChatItem.LinkItem) item).setListener(ChatPanel.this.itemClickListener);
                            viewHolder.content.setClickable(false);
                            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        break;
                    }
                    case TYPE_AUCTION: {
                        AuctionItemViewHolder auctionHolder;
                        if (convertView == null) {
                            convertView = LayoutInflater.from(this.context).inflate(R.layout.kk_room_chat_list_auction_item, parent, false);
                            auctionHolder = new AuctionItemViewHolder();
                            auctionHolder.contentView = convertView.findViewById(R.id.content_view);
                            auctionHolder.infoView = (TextView) convertView.findViewById(R.id.info);
                            auctionHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                            convertView.setTag(auctionHolder);
                        } else {
                            auctionHolder = (AuctionItemViewHolder) convertView.getTag();
                            auctionHolder.contentView.setOnClickListener(null);
                        }

                        final ChatItem item = this.items.get(position);
                        auctionHolder.contentView.setOnClickListener(view -> {
                            ChatPanel.this.itemClickListener.onItemClick(item);
                        });
                        item.bindView(auctionHolder);
                        break;
                    }
                    default:
                        break;
                }

                return convertView;
            }
        }
    }

    /**
     * Told by the user-in bar when it has slid out. The chat list then follows the newest message
     * again if the user was at the bottom. Holds the panel weakly, so the bar does not keep it.
     */
    static class UserInLayoutHandler implements UserInLayout.OnReachBottomListener {
        /**
         * Weak reference, so the user-in bar does not keep a destroyed panel alive.
         */
        private final WeakReference<ChatPanel> panelRef;

        UserInLayoutHandler(ChatPanel panel) {
            panelRef = new WeakReference<>(panel);
        }

        /**
         * Scrolls only when the panel still exists, its views are built and the list was at its
         * bottom.
         */
        @Override
        public void onReachBottom() {
            ChatPanel panel = panelRef.get();
            if (panel != null && panel.isReady && panel.isAtBottom && panel.chatListView != null) {
                panel.chatListView.smoothScrollToPosition(panel.chatListView.getCount());
            }
        }
    }
}
