/*
 * Drives the room's top line: the scrolling runway marquee, the rank money text, the guard button,
 * a breaking-news overlay and a timed rank refresh. Views are bound from a ViewStub either in the
 * constructor or on the first room info. Until then, setFullScreen and applyFullScreenLayout
 * actions wait in pendingActions, and SocketMessageCache is started, with endCache called once
 * binding finishes. Room info resets the handler timers and requests rank data through TaskQueue;
 * each answer passes rankInfo to the listener and sets message 3 five minutes ahead, which asks
 * again. Clicks on runway or news items can open another room after a confirmation dialog.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.BasicLibUtils.TypeUtils;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.room.flyway.BaseRunway;
import com.galmeto.kkcommon.room.flyway.GlRunway;
import com.galmeto.kkcommon.room.flyway.MarqueeView;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.socket.SocketMessageCache;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.parser.ArtistMessage;
import com.galmeto.meshow.room.breakingnews.BreakingNewsItem;
import com.galmeto.meshow.room.breakingnews.BreakingNewsManager;
import com.galmeto.meshow.room.breakingnews.BreakingNewsTextView;
import com.galmeto.meshow.room.breakingnews.payload.ParsedNews;
import com.galmeto.meshow.room.sns.req.GuardCountReq;
import com.galmeto.meshow.room.sns.req.RoomRankReq;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomRunwayManager extends BaseManager implements RoomListeners.RoomChatListener,
        BreakingNewsTextView.BreakingNewsListener {
    /**
     * the root view
     */
    private final View rootView;

    /**
     * id of the room
     */
    private long roomId;
    /**
     * room status
     */
    private int roomStatus;

    TextView runwayRankText;
    private TextView hotText;
    private View rankLayout, runwayLayout, topLayout;
    TextView guardButton;
    private LinearLayout hotLayout;
    MarqueeView runwayView;
    private String roomName;

    private RoomListeners.OnUserSelectListener roomActionListener;
    /**
     * if the runway is enalbed.
     */
    private boolean runwayEnabled = true;

    /**
     * if clicks on the runway are blocked
     */
    private boolean blocked = false;
    /**
     * if the marquee is enabled
     */
    private boolean marqueeAllowed = true;
    /**
     * if the views are ready for actions
     */
    private volatile boolean ready;
    /**
     * Resting translation of the top line, read once at binding; slideTopLineIn returns to it and
     * slideTopLineOut leaves from it.
     */
    private float runwayTranslationY;
    /**
     * program play mode
     */
    private boolean programMode = false;
    private com.galmeto.meshow.room.struct.RankInfo rankInfo;
    private BreakingNewsManager breakingNewsManager;
    /**
     * the suspending state
     */
    private boolean suspended;
    /**
     * the tags that keep the runway paused.
     */
    ArraySet<String> hotTags = new ArraySet<>();
    /**
     * Holds the manager weakly, so pending delayed messages do not keep it alive, and messages
     * arriving after it is collected are dropped. Only what 3 acts, asking for rank data with no
     * extra delay; whats 1 and 2 are only cancelled in resetTimers.
     */
    private static class WeakOwnerHandler extends Handler {
        private WeakReference<RoomRunwayManager> ownerRef;

        public WeakOwnerHandler(RoomRunwayManager owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final RoomRunwayManager manager = ownerRef.get();
            if (manager == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    manager.requestRankInfo(0);
                    break;
            }
        }
    }

    /**
     * the handler used for delayed refresh messages.
     */
    private WeakOwnerHandler handler;
    /**
     * the listener for room actions.
     */
    private final RoomListeners.OnUserSelectListener actionListener;
    private Context context;

    /**
     * With keep-alive on, views are bound at once; otherwise the socket cache starts and binding
     * waits for onRoomInfo. A null roomId throws on unboxing.
     */
    public RoomRunwayManager(Context context, View rootView, Long roomId, int roomStatus, RoomListeners.OnUserSelectListener actionListener) {
        super();
        this.context = context;
        this.roomId = roomId;
        this.roomStatus = roomStatus;
        this.rootView = rootView;
        handler = new WeakOwnerHandler(this);
        this.actionListener = actionListener;
        ready = false;
        if (KKCommonApplication.getInstance().isKeepAlive()) {
            initRunwayViews(this.rootView, actionListener);
        } else {
            SocketMessageCache.startCache();
        }
    }

    public void setRankMoney(final long rankMoney) {
        // Runs on the main thread and does nothing before the rank text is bound; the value is
        // shown in the compact count format.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (runwayRankText != null) {
                    if (String.valueOf(rankMoney) != null) {
                        Logger.debug("rankmoney", rankMoney + "rrr  MeshowUtil.getRankContributionStr(mContext, rank) = " + CommonUtil.formatCountCompact(rankMoney));
                        runwayRankText.setText(CommonUtil.formatCountCompact(rankMoney));
                    } else {
                        runwayRankText.setText("");
                    }
                }
            }
        });

    }

    public void setRankText(final String text) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null text is ignored, so the previous text stays.
                if (text != null && runwayRankText != null) {
                    runwayRankText.setText(text);
                }
            }
        });

    }

    @Override
    public void setFullScreen(boolean isShow) {
        super.setFullScreen(isShow);
        // Resumes the marquee when full screen is shown and pauses it otherwise; before binding it
        // is queued, so runwayView is set by the time it runs.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    runwayView.resume();
                } else {
                    runwayView.pause();
                }
            }
        };
        if (ready) {
            runOnMainThread(runnable);
        } else {
            pendingActions.add(runnable);
        }
        Logger.debug("hsw", "onShown mgr isProgram " + programMode + " isShow=" + isShow);
    }

    public void setProgramMode(boolean isProgram) {
        programMode = isProgram;
    }


    @Override
    public void onPageHidden(int state) {
        super.onPageHidden(state);
        // marqueeAllowed is read when an item is added, so this affects only items added
        // afterwards.
        marqueeAllowed = false;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        marqueeAllowed = true;
    }


    protected void runPendingActions() {
        // ready is set before the queue runs, so actions that check ready run directly. Queued
        // actions run in insertion order on the calling thread, which is the main thread when
        // binding comes from onRoomInfo.
        ready = true;
        Iterator<Runnable> iterator = pendingActions.iterator();
        while (iterator.hasNext()) {
            Runnable runnable = iterator.next();
            runnable.run();
            iterator.remove();
        }
    }

    List<Runnable> pendingActions = new ArrayList<>();

    /**
     * 初始化横滚跑道相关的View
     */
    private void initRunwayViews(View rootView, RoomListeners.OnUserSelectListener s) {
        // Binding happens once: runPendingActions sets ready at the end, so later room info
        // returns here.
        if (ready) {
            return;
        }
        try {
            // The stub inflates only the first time; after that the stub is gone and the call
            // throws, so the catch falls back to the layout already inflated.
            ViewStub topLineVs = rootView.findViewById(R.id.top_2_layout_vs);
            topLayout = topLineVs.inflate().findViewById(R.id.top_2_layout);
        } catch (Exception e) {
            topLayout = rootView.findViewById(R.id.top_2_layout);
        }

        runwayLayout = rootView.findViewById(R.id.runway_layout);
        runwayTranslationY = runwayLayout.getTranslationY();
        runwayView = rootView.findViewById(R.id.runway);
        runwayView.setMarqueeType(1);
        runwayView.setLayout(runwayLayout);
        // The marquee may show only when the channel is allowed, no breaking news is on screen,
        // and the runway is not suspended by disableRunway.
        runwayView.setShowByHoriOrVert(() ->
                KKCommonApplication.getInstance().isChannelAllowed() &&
                        (breakingNewsManager == null || breakingNewsManager != null && !breakingNewsManager.isShowing())
                        && !suspended);
        runwayView.setRunwayListener(new MarqueeView.RunwayListener() {
            @Override
            public void onShow() {
                runwayLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                // INVISIBLE keeps the layout's space, so the top line does not shift when the
                // marquee hides.
                runwayLayout.setVisibility(View.INVISIBLE);
            }
        });
        ImageView flyWay = rootView.findViewById(R.id.runway_flow);
        runwayView.setFlowView(flyWay);
        this.runwayLayout.setOnClickListener(runwayClickListener);
        roomActionListener = s;
        runwayRankText = rootView.findViewById(R.id.runway_rank);
        rankLayout = rootView.findViewById(R.id.rank_layout);
        rankLayout.setOnClickListener(v -> {
            if (roomActionListener != null)
                roomActionListener.onRankClick();
        });
        // The guard button and the hot layout are optional in the layout, so both are
        // null-checked.
        if (rootView.findViewById(R.id.btn_guard) != null) {
            guardButton = rootView.findViewById(R.id.btn_guard);
            guardButton.setOnClickListener(v -> {
                if (roomActionListener != null) {
                    roomActionListener.onGuardClick();
                }
            });
        }
        bindOptionalViews(rootView);
        hotLayout = rootView.findViewById(R.id.room_hot_rl);
        if (hotLayout != null) {
            hotLayout.setOnClickListener(v -> {
                if (roomActionListener != null) {
                    roomActionListener.onRankClick();
                }
            });
            hotText = rootView.findViewById(R.id.room_hot_tv);
            // Starts hidden; resetTimers also hides it and removes the "isHotShow" tag.
            hotLayout.setVisibility(View.GONE);
        }
        // Runs after every view is bound, because the queued actions touch runwayView and
        // runwayLayout.
        runPendingActions();
        SocketMessageCache.endCache();
    }


    private void bindOptionalViews(View rootView) {
    }

    public TextView getRankText() {
        return runwayRankText;
    }

    public void addRunwayMessages(List<BaseRunway> messages) {
        if (runwayView != null) {
            Logger.debug("hsw", "add runway Message isProgram " + programMode + " isShow=" + isManagerShown() + " class;" + this);
            // Items are dropped when views are unbound, the manager is hidden or the runway is
            // disabled. Each item is added once prepared; it animates only if the marquee is
            // allowed and no hot tag is held.
            if (isManagerShown() && runwayEnabled) {
                for (final BaseRunway runway : messages) {
                    // Example: in room 100, not the user's own, an item for room 200 becomes
                    // jumpable; one for room 100 or room 0 does not.
                    if (roomId != com.galmeto.meshow.AppSettings.getInstance().getOwnUserId() && runway.getRoomId() > 0 && roomId != runway.getRoomId().longValue()) {
                        runway.setJumpable(true);
                    }
                    runway.prepare();
                    runway.runWhenReady(() -> runwayView.addItem(runway, marqueeAllowed && hotTags.size() == 0));
                }
            }
        }
    }

    public void pauseRunway() {
        // Acts only while the marquee is shown, and marks the marquee as not allowed so items
        // added afterwards are not started.
        if (runwayView != null && runwayView.isShown()) {
            marqueeAllowed = false;
            runwayView.pause();
        }
    }

    public void resumeRunway() {
        // Resumes only when no hot tag is held and the marquee is not shown.
        if (runwayView != null && !(hotTags.size() > 0) && !runwayView.isShown()) {
            marqueeAllowed = true;
            runwayView.resume();
        }
    }

    public void removeHotTag(String tag) {
        // This does not resume the marquee by itself; resetTimers calls resumeRunway right after.
        hotTags.remove(tag);
    }

    public void slideTopLineIn() {
        if (ready) {
            // In the background the top line jumps straight to its resting translation; otherwise
            // it slides down from -500 px over 300 ms.
            if (KKCommonApplication.getInstance().isInBackground()) {
                topLayout.setTranslationY(runwayTranslationY);
            } else {
                ValueAnimator animator = ValueAnimator.ofFloat(-500, runwayTranslationY);
                animator.addUpdateListener(animation -> topLayout.setTranslationY((Float) animation.getAnimatedValue()));
                animator.setDuration(300);
                animator.start();
            }
        }
    }

    public void slideTopLineOut() {
        if (ready) {
            ValueAnimator animator = ValueAnimator.ofFloat(runwayTranslationY, -500);
            animator.addUpdateListener(animation -> topLayout.setTranslationY((Float) animation.getAnimatedValue()));
            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    public void onExit() {
        // Clears queued news and cancels timers but keeps the objects; onDestroy releases them.
        super.onExit();
        if (breakingNewsManager != null)
            breakingNewsManager.clear();
        resetTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (breakingNewsManager != null) {
            breakingNewsManager.destroy();
        }
        guardButton = null;
        if (runwayView != null)
            runwayView.release();
        SocketMessageCache.endCacheOnDestroy(getClass().getSimpleName());
    }

    @Override
    public void onRoomInfo(GiftListInfo room) {
        // Fields are set on the calling thread; view work then runs on the main thread.
        roomId = room.getRoomId();
        roomName = room.getRoomName();
        roomStatus = room.getRoomStatus();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                initRunwayViews(rootView, actionListener);
                if (runwayView != null)
                    runwayView.clear();
                // When blocked, timers are not reset and no rank data is requested.
                if (!blocked) {
                    resetTimers();
                    // The 30000 ms delay goes to scheduleRankRefresh as message 1; the five-minute
                    // message 3 is set separately when the answer arrives.
                    requestRankInfo(30000);
                }
            }
        });
    }

    /**
     * Asks for the rank data again now; the five-minute refresh goes on from the answer.
     */
    public void reload() {
        requestRankInfo(0);
    }

    /**
     * The earn total of an artist on stage. Only this room's artist is shown, as the rank money.
     */
    public void updateFans(long artistId, long earnTotal) {
        if (artistId == roomId) {
            setRankMoney(earnTotal);
        }
    }

    /**
     * A new artist came on stage, so the rank data is asked for again.
     */
    public void updateArtist(ArtistMessage message) {
        reload();
    }

    /**
     * A count of 0 or less shows the plain title; otherwise the count is formatted into the title.
     * Nothing changes on failure or when the button is absent.
     */
    public void requestGuardCount() {
        final GuardCountReq req = new GuardCountReq(context, roomId, response -> {
            if (response.isSuccess() && guardButton != null) {
                if (response.getValue().intValue() <= 0) {
                    guardButton.setText(R.string.kk_top_line_guard_title_0);
                } else {
                    guardButton.setText(context.getString(R.string.kk_top_line_guard_title, response.getValue()));
                }
            }
        });
        TaskQueue.getInstance().add(req);
    }

    private void requestRankInfo(final long delay) {
        // Skipped in program mode or for a non-positive room id.
        if (!programMode && roomId > 0) {
            TaskQueue.getInstance().add(new RoomRankReq(context, roomId, parser -> {
                if (parser.isSuccess()) {
                    rankInfo = parser.rankInfo;
                    if (roomActionListener != null)
                        roomActionListener.onRankInfo(rankInfo);
                    scheduleRankRefresh(delay);
                }
                // 发送定时器操作
                if (handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }
                handler.sendEmptyMessageDelayed(3, 5 * 60000l);
            }, roomId));
        }
    }

    private void scheduleRankRefresh(long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }

    /**
     * 广播跑道信息
     */
    public void showParsedNews(ParsedNews parsed) {
        // News is dropped while the runway is disabled.
        if(!runwayEnabled) {
            return;
        }
        // Clicks on this news go to breakingNewsListener.
        parsed.source = breakingNewsListener;
        if (breakingNewsManager == null) {
            runWhenBreakingNewsReady(new ActionCallback() {
                @Override
                public void perform() {
                    breakingNewsManager.addNews(parsed);
                }
            });
        } else {
            breakingNewsManager.addNews(parsed);
        }
    }

    private void runWhenBreakingNewsReady(final ActionCallback callback) {
        // Builds the news manager on the main thread and registers this class, so the marquee
        // pauses and resumes with the news, then adds the waiting item.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                breakingNewsManager = new BreakingNewsManager(rootView);
                breakingNewsManager.setNewsListener(RoomRunwayManager.this);
                callback.perform();
            }
        });
    }

    /**
     * add runway news
     */
    public void showRunwayNews(GlRunway runway) {
        if(!runwayEnabled) {
            return;
        }
        // Info carries the runway's room id, source and screen type, which load uses to open the
        // room.
        ParsedNews parsed = new ParsedNews() {
            @Override
            public BreakingNewsItem.Source2.Info getInfo() {
                return new BreakingNewsItem.Source2.Info(runway.getRoomId(), runway.getRoomSource(), runway.getScreenType());
            }
        };
        parsed.linkTitle = runway.title;
        parsed.roomSource = runway.getRoomSource();
        parsed.order = runway.order;
        parsed.content = runway.content;
        parsed.studioId = runway.getRoomId();
        parsed.screenType = runway.getScreenType();
        parsed.url = runway.url;
        parsed.source = breakingNewsListener;
        parsed.userIds = runway.ids;
        // overrideContent, when set, replaces the runway content.
        if (runway.overrideContent != null) {
            parsed.content = runway.overrideContent;
        }
        if (breakingNewsManager == null) {
            runWhenBreakingNewsReady(new ActionCallback() {
                @Override
                public void perform() {
                    breakingNewsManager.addNews(parsed);
                }
            });
        } else {
            breakingNewsManager.addNews(parsed);
        }
    }

    /**
     * Info with an id for another room asks for confirmation and then opens it, reporting "30008"
     * when enabled (a runway click) and "30009" otherwise; the current room only shows a toast.
     * Text-only info is opened as a URL. Nothing happens while blocked.
     */
    BreakingNewsItem.Source2 breakingNewsListener = new BreakingNewsItem.Source2() {
        @Override
        public void load(Info info) {
            if (blocked) {
                return;
            }
            if (info.hasId()) {
                if (info.id != roomId) {
                    new CommonDialog.Builder(context)
                            .setMessage(
                                    TextUtils.isEmpty(roomName) ? ResourceUtil.getStringRes(R.string.kk_room_horn_to_room_noname)
                                            : ResourceUtil.getFormattedString(R.string.kk_room_horn_to_room, roomName)
                            )
                            .setPositiveButtonRes(R.string.kk_in,
                                    (dialog -> {
                                        AppConfig.versionCode = 19;
                                        CommonUtil.openRoomWithFrom(context, info.id, info.id, info.type, info.level, CommonUtil.buildChannelUrl(null, (info.enabled ? "Room.Runway" : "Room.Break.News")));
                                        RemarkReporter.insert2RoomRemark(context, "300", info.enabled ? "30008" : "30009", info.id, null, null);
                                    })
                            ).build().show();
                } else {
                    CommonUtil.showToast(R.string.kk_room_current);
                }
            } else if (info.hasText()) {
                new JumpBuilder().setContext(context).setUrl(info.text).setTitle(info.name)
                        .launch(1);
            }
        }
    };


    private View.OnClickListener runwayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // GlRunway items go through breakingNewsListener with enabled set, so they open and
            // report as runway clicks. Other items open only for a positive room id other than
            // this one; a non-positive id shows a not-exists toast.
            if (blocked || runwayView == null) {
                return;
            }
            BaseRunway item = runwayView.getFlyWayMarqueeCurItem();
            if (item instanceof GlRunway) {
                GlRunway glRunway = (GlRunway) item;
                RoomMember roomMember = new RoomMember(glRunway.getRoomId(), "");
                roomMember.setState(glRunway.getRoomSource());
                roomMember.setLevel(glRunway.getScreenType());
                BreakingNewsItem.Source2.Info info = new BreakingNewsItem.Source2.Info(roomMember, glRunway.title, glRunway.url);
                info.enabled = true;
                if (breakingNewsListener != null) {
                    breakingNewsListener.load(info);
                }
            } else if (item != null) {
                if (item.getRoomId() > 0) {
                    if (item.getRoomId() != roomId) {
                        new CommonDialog.Builder(context)
                                .setMessage(
                                        TextUtils.isEmpty(roomName) ? ResourceUtil.getStringRes(R.string.kk_room_horn_to_room_noname)
                                                : ResourceUtil.getFormattedString(R.string.kk_room_horn_to_room, roomName)
                                )
                                .setPositiveButtonRes(R.string.kk_in,
                                        (dialog -> {
                                            AppConfig.versionCode = 3;
                                            CommonUtil.openRoomWithFrom(context, item.getRoomId(), item.getRoomId(), item.getRoomSource(), item.getScreenType(), CommonUtil.buildChannelUrl(null, "Room.Runway"));
                                            RemarkReporter.insert2RoomRemark(context, "300", "30008", item.getRoomId(), null, null);
                                        })
                                ).build().show();
                    } else {
                        CommonUtil.showToast(R.string.kk_room_current);
                    }
                } else {
                    CommonUtil.showToast(ResourceUtil.getStringRes(R.string.kk_room_not_exists));
                }
            }

        }
    };

    @Override
    public void onShown(BreakingNewsItem item) {
        // Breaking news on screen pauses the marquee; its hiding resumes it through onHidden.
        pauseRunway();
    }

    @Override
    public void onHidden() {
        resumeRunway();
    }

    public void enableRunway() {
        // suspended is read by the marquee's show condition, so clearing it lets the marquee show
        // again.
        suspended = false;
        resumeRunway();
    }

    public void disableRunway() {
        suspended = true;
        pauseRunway();
    }

    @Override
    protected void applyFullScreenLayout(final boolean private_room_management) {
        // The flag picks the runway background; the change waits in pendingActions until views are
        // bound.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (private_room_management) {
                    runwayLayout.setBackgroundResource(R.drawable.kk_meshow_vert_top_avatar_backgound_small9);
                } else {
                    runwayLayout.setBackgroundResource(R.drawable.kk_meshow_vert_runway_bg);
                }
            }
        };
        if (ready) {
            runOnMainThread(runnable);
        } else {
            pendingActions.add(runnable);
        }
    }

    @Override
    public void onEnterRoom() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // In a special base status the rank money shows 0.
                if (TypeUtils.isSpecialBase(roomStatus)) {
                    setRankMoney(0);
                }
            }
        });
        resetTimers();
    }

    @Override
    public void onRoomIdle() {
        // Cancels all timers, then asks for rank data again in 30 s through message 3.
        resetTimers();
        handler.sendEmptyMessageDelayed(3, 30 * 1000);
    }

    @Override
    public int getState() {
        return -10;
    }

    @Override
    public void onTabChanged(int index) {

    }

    /**
     * Cancels messages 1, 2 and 3. When the hot layout exists, it drops the "isHotShow" tag so
     * resumeRunway can restart the marquee, then hides the layout.
     */
    private void resetTimers() {
        if(handler != null) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            if (handler.hasMessages(2)) {
                handler.removeMessages(2);
            }
            if (handler.hasMessages(3)) {
                handler.removeMessages(3);
            }
        }
        if (hotLayout != null) {
            removeHotTag("isHotShow");
            resumeRunway();
            hotLayout.setVisibility(View.GONE);
        }
    }
}
