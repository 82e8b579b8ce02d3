/*
 * Base class for the home-screen list tabs. It inflates the content view that a subclass supplies,
 * keeps that view across view recreation, builds the model (the presenter) by reflection from the
 * generic type argument, and wires the shared pull-to-refresh header, loading spinner and
 * empty/no-network layout. Subclasses implement loadData, and the load-state methods (hideLoading,
 * showLastUpdate, onLoadEmpty, onLoadComplete) drive those widgets. A scroll listener bound to the
 * subclass list tracks total scroll distance and direction, and tells a HomeFragment.StateListener
 * when to show, hide, refresh or empty the header. The fragment listens to RequestDispatcher
 * broadcasts from onActivityCreated until onDestroy, and reports stats under a page code made of
 * "71" plus the channel.
 */
package com.galmeto.kk.main.homeFrag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.main.episode.EpisodeListActivity;
import com.galmeto.kk.main.homeFrag.adapter.BaseRoomGridAdapter;
import com.galmeto.kk.main.homeFrag.i.BaseView;
import com.galmeto.kk.main.homeFrag.m.BaseModel;
import com.galmeto.kk.main.liveroom.PullToRefresh;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.roomcollection.RoomListType;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class HomeListFragment<M extends BaseModel> extends Fragment implements BaseView, ResultCallback{

    /**
     * Direction codes for scroll tracking: UP means the first visible index grew or the first
     * item's top moved up, so later items come into view, and DOWN means the reverse.
     */
    private static final int SCROLL_DIRECTION_NONE = 0;
    private static final int SCROLL_DIRECTION_UP = 1;
    private static final int SCROLL_DIRECTION_DOWN = 2;

    /**
     * Channel id used in the stat codes, where -1 becomes "00". It is saved across recreation
     * under "key_chanel".
     */
    public int channel;

    public SourceInfo.SourceType sourceType;

    /**
     * Set by the host through setVisibleToUser. Stats are reported on pause only while this is
     * true.
     */
    private boolean visibleToUser;

    protected M presenter;


    /**
     * Stats are reported only on a true-to-false change, so a tab that was never visible, or is
     * hidden a second time, reports nothing.
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        if (visibleToUser && !isVisibleToUser)
            collectStats();
        visibleToUser = isVisibleToUser;
    }

    public M getPresenter() {
        return presenter;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Read back in onViewCreated, and only when channel is still 0 at that point.
        outState.putInt("key_chanel", channel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is cached for the fragment's lifetime. If it is still attached to an old
        // parent, it must be detached before it is returned, because a view can have only one
        // parent.
        if (rootView != null && rootView.getParent() != null){
            //如果parent已经存在，删除view
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }else{
            // True when a cached view is being reused, which makes onViewCreated skip the widget
            // setup that already ran.
            viewInitialized = rootView != null;

            if (rootView == null) {
                rootView = createContentView(inflater, container);
            }
            // The presenter is built once, after the content view exists, and is bound to this
            // fragment as its view.
            if (presenter == null)
                initPresenter();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id is kept so that onDestroy can unregister. Until then, onResult receives
        // dispatcher broadcasts.
        listenerId = RequestDispatcher.getInstance().register(this);
    }

    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewInitialized) {
            if (savedInstanceState != null && channel == 0) {  //Activity重新创建的这份Fragment，需要还原
                channel = savedInstanceState.getInt("key_chanel");
            }
            // The layout from createContentView must contain loading_progress, refresh_root and
            // the no_network_or_data views, because each lookup here is used without a null check.
            loadingProgress = (AnimProgressBar) findChildView(R.id.loading_progress);
            loadingProgress.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    loadData(false);
                }
            });
            refreshLayout = (PullToRefresh) findChildView(R.id.refresh_root);
            refreshLayout.setUpdateHandle(new PullToRefresh.UpdateHandle() {

                @Override
                public void onRefresh() {
                    // Logs the pull-to-refresh under page code "71" plus the channel: channel 5
                    // gives "715", and channel -1 gives "7100".
                    RemarkReporter.insertNormalPageLogged("71" + (channel == -1 ? "00" : channel), "93");
                    loadData(true);

                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    // After reloading and forwarding the event, notifies the dispatcher listener
                    // registered under the key "HomeFragment".
                    RequestDispatcher.getInstance().sendToKey("HomeFragment", -65431, new Object[0]);
                }

                @Override
                public void onPull() {
                    if (refreshListener != null) {
                        refreshListener.onPull();
                    }
                }

                @Override
                public void onReleaseScroll() {
                    if (refreshListener != null) {
                        refreshListener.onReleaseScroll();
                    }
                }
            });
            noDataLayout = findChildView(R.id.no_network_or_data_layout);
            noDataIcon = (ImageView) findChildView(R.id.no_network_or_data_icon);
            noDataTips = (TextView) findChildView(R.id.no_network_or_data_tips);
            noDataLayout.setVisibility(View.GONE);
            onContentViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Does nothing when the subclass exposes no list. Otherwise the scroll is posted to the
     * main-looper handler, so it runs after work already queued there.
     */
    public void scrollToTop() {
        if (getListView() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Hook that runs once per cached root view, after the shared widgets are bound.
     */
    protected void onContentViewCreated(final View contentView, final Bundle bundle) {
    }

    /**
     * Called only while no cached root view exists. The returned view must contain the shared
     * widget ids looked up in onViewCreated.
     */
    protected abstract View createContentView(final LayoutInflater inflater, final ViewGroup container);

    private boolean viewInitialized;
    private View rootView;
    protected PullToRefresh refreshLayout;
    protected PullToRefresh.UpdateHandle refreshListener;
    private AnimProgressBar loadingProgress;
    private View noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataTips;

    /**
     * The scroll-tracking fields below are read and written only inside onScroll, under
     * scrollLock.
     */
    private HomeFragment.StateListener scrollListener;
    private Object scrollLock = new Object();
    private long scrollDistance = 0; //当前总共滚动的距离
    private long lastScrollDistance = 0; //上一次总共滚动的距离
    private int lastFirstVisible =0;
    private int lastTop = 0;
    private int lastDirection = SCROLL_DIRECTION_NONE;
    /**
     * Maps a list position to a ChildInfo holding that item's last measured height and top from
     * when it was first visible. Positions never seen at the top are absent and count as 0 height.
     */
    private SparseArray itemHeights = new SparseArray(0);
    /**
     * Main-looper handler for the delayed loading indicator and for scrollToTop. All its pending
     * tasks are cleared in onDestroy.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds of the last markRefreshTime call. It is 0 until then, so the first
     * checkRefreshTimeout always reloads.
     */
    private long lastRefreshTime = 0;

    public void setScrollListener(HomeFragment.StateListener listener) {
        scrollListener = listener;
    }

    /**
     * Returns null before the root view is created.
     */
    public View findChildView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    private void initPresenter() {
        // 通过范性获得Presenter具体实现类，然后实例化
        final Type type = getClass().getGenericSuperclass();
        // Reads the first type argument of the direct generic superclass, so this works only when
        // the concrete class directly extends HomeListFragment<SomeModel> with a concrete class.
        // Its toString is "class a.b.Model", hence the prefix is stripped.
        final Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
        Class<?> modelClazz;
        try {
            modelClazz = Class.forName(typeArguments[0].toString().substring("class ".length()));
            // The model needs a public no-arg constructor. If loading or instantiation fails, the
            // exception is printed and presenter stays null.
            presenter = (M) modelClazz.newInstance();
            presenter.setView(this);
            presenter.setContext(getContext());
        } catch (final java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebuilds the total scroll distance from cached item heights on each finger-driven scroll,
     * derives a direction, and turns crossings of one screen length into header callbacks.
     */
    private AbsListView.OnScrollListener scrollCallback = new AbsListView.OnScrollListener(){

        // Only non-idle states count. onScroll calls that arrive while idle, such as those from
        // layout changes, are ignored.
        private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE; //上一次的滚动状态

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            synchronized (scrollLock) {
                //手指滑动引起
                if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    View child = view.getChildAt(0);
                    if(child != null){
                        // Reuses this position's cached entry, so the entry is updated in place.
                        ChildInfo info = (ChildInfo) itemHeights.get(firstVisibleItem);

                        if (info == null) {
                            info = new ChildInfo();
                        }

                        //更新高度
                        info.height = child.getHeight();
                        info.top = child.getTop();
                        // append with an existing key goes through put in SparseArray, which
                        // replaces the old value.
                        itemHeights.append(firstVisibleItem, info);

                        //滚动距离初始化
                        scrollDistance = 0;

                        // The distance is the sum of cached heights above the first visible item,
                        // minus that item's top (zero or negative). Example: items 0 and 1 cached
                        // at 300 each, first visible item 2 with top -50, gives 600 + 50 = 650.
                        for (int i = 0; i < firstVisibleItem; i++) {
                            ChildInfo childInfo = (ChildInfo) itemHeights.get(i);

                            if (childInfo != null) {
                                scrollDistance += childInfo.height;
                            }
                        }

                        scrollDistance -= info.top;

                        //滚动距离刚超过一屏
                        if(scrollDistance > AppEnvironment.screenMaxSide && lastScrollDistance <= AppEnvironment.screenMaxSide){
                            //通知显示头部
                            if(scrollListener != null){
                                // onShow fires only at the moment the distance crosses the
                                // screen's longest side, not on every scroll beyond it.
                                scrollListener.onShow();
                            }
                        }
                        lastScrollDistance = scrollDistance;

                        //滚动方向
                        int currentTop = child.getTop();
                        int direction = SCROLL_DIRECTION_NONE;
                        // Direction compares the first visible index first, then the top of the
                        // same first item. An unchanged index and top leave the direction NONE.
                        if(firstVisibleItem > lastFirstVisible){
                            direction = SCROLL_DIRECTION_UP;
                        }else if(firstVisibleItem < lastFirstVisible){
                            direction = SCROLL_DIRECTION_DOWN;
                        }else if(currentTop < lastTop){
                            direction = SCROLL_DIRECTION_UP;
                        }else if(currentTop > lastTop){
                            direction = SCROLL_DIRECTION_DOWN;
                        }

                        //往下滚动
                        if(direction == SCROLL_DIRECTION_DOWN && lastDirection == direction && scrollDistance > AppEnvironment.screenMaxSide){
                            //通知头部内容为空
                            if(scrollListener != null){
                                // onEmpty needs two consecutive DOWN readings while the distance
                                // is beyond one screen.
                                scrollListener.onEmpty();
                            }
                        }
                        lastFirstVisible = firstVisibleItem;
                        lastTop = currentTop;

                        // At zero distance (list at its top) no callback fires and lastDirection
                        // is kept. Beyond one screen, only a second consecutive reading in the
                        // same direction acts: UP hides the header, DOWN refreshes it. Below one
                        // screen, every reading refreshes it.
                        if(scrollDistance != 0){
                            //滚动距离大于一屏
                            if(scrollDistance >= AppEnvironment.screenMaxSide){
                                //连续滚动
                                if(lastDirection == direction){
                                    //往上滚动
                                    if(direction == SCROLL_DIRECTION_UP){
                                        //通知隐藏头部
                                        if(scrollListener != null){
                                            scrollListener.onHide();
                                        }
                                        //往下滚动
                                    }else if(direction == SCROLL_DIRECTION_DOWN){
                                        //通知刷新头部
                                        if(scrollListener != null){
                                            scrollListener.onRefresh();
                                        }
                                    }
                                }
                            }else{
                                //通知刷新头部
                                if(scrollListener != null){
                                    scrollListener.onRefresh();
                                }
                            }
                            // Recorded only for non-zero distances, so the consecutive-direction
                            // checks compare against the last reading taken away from the top.
                            lastDirection = direction;
                        }
                    }
                }
            }
        }
    };

    /**高度信息类*/
    class ChildInfo{
        /**高度和top*/
        int height = 0, top = 0;
    }

    /**
     * Subclasses call this with their list. It has no effect after onDestroy has nulled the
     * callback.
     */
    public void bindScrollListener(ListView listView) {
        if (listView != null && scrollCallback != null)
            listView.setOnScrollListener(scrollCallback);
    }

    /**
     * Returns null here. Subclasses that have a list override it so that scrollToTop and the
     * no-network check in onLoadComplete can use it.
     */
    public ListView getListView() {
        return null;
    }

    /**
     * Reports under page "71" plus the channel with code "3001". Nothing is reported when
     * getStatsName returns null or empty.
     */
    protected void collectStats() {
        String statsName = getStatsName();
        if (!TextUtils.isEmpty(statsName)) {
            Logger.info(getClass().getSimpleName(), "channel_" + channel + " collect=> " + statsName);
            RemarkReporter.insertRemarkIfNotEmpty("71" + (channel == -1 ? "00" : channel), "3001", statsName);
        }
    }

    protected void collectStatsIfVisible() {
        if (visibleToUser)
            collectStats();
    }

    protected abstract String getStatsName();

    @Override
    public void onPause() {
        super.onPause();
        // Pausing counts as leaving the page only when the tab was marked visible.
        collectStatsIfVisible();
    }

    @Override
    public void onDestroy() {
        // The callback is nulled first so that bindScrollListener cannot attach it after destroy.
        // Pending handler tasks are dropped so they cannot touch the views afterwards.
        scrollCallback = null;
        handler.removeCallbacksAndMessages(null);
        if (!TextUtils.isEmpty(listenerId)) {
            RequestDispatcher.getInstance().unregister(listenerId);
        }
        super.onDestroy();
    }

    /**
     * Unlike showEmpty, this makes the layout clickable to retry. A click notifies "HomeFragment"
     * and reloads without the refresh flag.
     */
    private void showNetworkError() {
        noDataIcon.setImageResource(R.drawable.basic_kbao_fail);
        noDataTips.setText(getContext().getResources().getString(R.string.kk_meshow_channel_no_newwork_tip));
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestDispatcher.getInstance().sendToKey("HomeFragment", -65488, new Object[0]);
                loadData(false);
            }
        });
        noDataLayout.setVisibility(View.VISIBLE);
    }

    protected void showEmpty() {
        noDataIcon.setImageResource(R.drawable.kk_kbao_empty_img);
        noDataTips.setText(getContext().getResources().getString(R.string.kk_meshow_channel_no_data_tip));
        // Clears any retry listener left by showNetworkError, so the empty state does not respond
        // to clicks.
        noDataLayout.setOnClickListener(null);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    public void setRefreshListener(PullToRefresh.UpdateHandle refreshListener) {
        this.refreshListener = refreshListener;
    }

    protected abstract void loadData(final boolean isRefresh);

    /**
     * hideLoadingTask actually shows the loading indicator. This moves it to one second from now,
     * so a load that calls hideLoading, showLastUpdate or hideAllStates within that second cancels
     * it and no spinner appears.
     */
    public void delayHideLoading() {
        handler.removeCallbacks(hideLoadingTask);
        handler.postDelayed(hideLoadingTask, 1000);
    }

    public void hideLoading() {
        handler.removeCallbacks(hideLoadingTask);
        loadingProgress.hideAll();
    }

    /**
     * Ends a refresh. It cancels the pending spinner, hides the no-data layout, and puts the
     * current local time as "HH:mm" into the pull header's finish text.
     */
    public void showLastUpdate() {
        handler.removeCallbacks(hideLoadingTask);
        noDataLayout.setVisibility(View.GONE);
        loadingProgress.hideAll();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String positionStr = formatter.format(curDate);
        refreshLayout.finishRefresh(ResourceUtil.getFormattedString(R.string.last_update, positionStr));
    }

    public void hideAllStates() {
        handler.removeCallbacks(hideLoadingTask);
        noDataLayout.setVisibility(View.GONE);
        loadingProgress.hideAll();
    }

    /**
     * The show and hide methods share this one instance, because removeCallbacks matches by
     * instance.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            loadingProgress.showLoading();
        }
    };

    /**
     * Order matters: showLastUpdate hides the no-data layout, so showEmpty must run after it for
     * the empty state to stay visible.
     */
    public void onLoadEmpty() {
        showLastUpdate();
        showEmpty();
    }

    /**
     * The network-error layout appears only on failure with an empty adapter, so a failed reload
     * over existing items keeps those items on screen.
     */
    public void onLoadComplete(boolean success) {
        hideLoading();
        if (!success && getListView() != null && getListView().getAdapter() != null
                && getListView().getAdapter().getCount() == 0) {
            showNetworkError();
        }
    }

    public void markRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    public void onLoadDone(boolean success) {
    }

    /**
     * More than 175 s since the last mark triggers a full refresh and resets the mark. Between 55
     * s and 175 s only the onIdleRefresh hook runs. For example, 60 s calls onIdleRefresh, and 200
     * s calls loadData(true).
     */
    public void checkRefreshTimeout() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime > 175000) {
            loadData(true);
            markRefreshTime();
        } else if (now - lastRefreshTime > 55000) {
            onIdleRefresh();
        }
    }

    protected void onIdleRefresh() {
    }

    /**
     * Handed to subclass grid adapters. It delegates to onRoomClicked so that subclasses can
     * override the click handling.
     */
    protected BaseRoomGridAdapter.OnRoomClickListener<RoomNode> itemClickListener = new BaseRoomGridAdapter.OnRoomClickListener<RoomNode>() {
        @Override
        public void onItemClick(final RoomNode item, int i) {
            onRoomClicked(item, i);
        }
    };

    /**
     * Null items are ignored. The click position is stored in RoomListType.position before the
     * room opens, and is reported with the room id. Rooms whose enterFrom contains "official"
     * report attribute 100 instead of their recommendAttribute.
     */
    protected void onRoomClicked(final RoomNode item, int i) {
        if (item != null) {

            AppEnvironment.versionCode = 14;

            RoomListType.position = i;
            CommonUtil.openRoom(getContext(), item);
            if (item.enterFrom != null && item.enterFrom.contains("official")) {
                RemarkReporter.insert2RoomRemarkWithType(getContext(), "71" + (channel == -1 ? "00" : channel), "94", item.roomId, channel + "", String.valueOf(i), 100);
            } else {
                RemarkReporter.insert2RoomRemarkWithType(getContext(), "71" + (channel == -1 ? "00" : channel), "94", item.roomId, channel + "", String.valueOf(i), item.recommendAttribute);
            }
        }
    }

    /**
     * Banner views carry their ChannelInfo as the default tag, and an optional activity id under
     * room_acty_tag.
     */
    protected View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ChannelInfo) {
                ChannelInfo channelInfo = (ChannelInfo) v.getTag();
                // Cover URLs with this fixed list prefix are treated as a room id. The remainder
                // after the prefix, with slashes removed when it ends in "/", is parsed as an int
                // and sent as a dispatcher request. A non-numeric remainder throws
                // NumberFormatException.
                if (channelInfo.coverUrl.startsWith("http://www.videohost.example/list/")) {
                    String id = channelInfo.coverUrl.substring("http://www.videohost.example/list/".length());
                    id = id.endsWith("/") ? id.replace("/", "") : id;
                    int roomId = Integer.parseInt(id);
                    RequestDispatcher.getInstance().sendRequest(-65454, new Integer[]{roomId});
                } else if (TextUtils.equals(ServerUrl.POSITIVE_ENERGY.getUrl(), channelInfo.coverUrl)) {
                    Intent intent = new Intent(getContext(), EpisodeListActivity.class);
                    startActivity(intent);
                } else {
                    // Any other URL opens through JumpBuilder with share extras taken from the
                    // ChannelInfo. Channel 651 titles the page with the banner's host field, and
                    // every other channel uses a fixed string.
                    new JumpBuilder()
                            .setContext(getContext())
                            .setUrl(channelInfo.coverUrl)
                            .setTitle(channel == 651 ? channelInfo.host : ResourceUtil.getStringRes(R.string.activity_notify))
                            .setEnterFrom(CommonUtil.buildChannelUrl(channel == -1 ? "Hot" : channel + "", "banner"))
                            .setIntentBuilder(intent -> {
                                intent.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", channelInfo.host);
                                intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", channelInfo.description);
                                intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", channelInfo.region);
                                intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", channelInfo.language);
                                intent.putExtra("inActivityFrom", 0);
                                return null;
                            }).start();

                    CommonSetting.getInstance().setTagP("221");
                }
                // A missing tag or a single space gives -1. Any other value must be an Integer, or
                // the cast throws.
                int roomAct = v.getTag(R.string.room_acty_tag) == null || v.getTag(R.string.room_acty_tag).equals(" ") ? -1 : (int) v.getTag(R.string.room_acty_tag);
                RemarkReporter.insertActivityRemark(getContext(), "71" + (channel == -1 ? "00" : channel), "92", roomAct, channelInfo.coverUrl);
            }
        }
    };

    @Override
    public void onResult(ResponseParser parser) throws Exception {
        // Only ParseResultHolder broadcasts with state -65472 are handled, and their text is a
        // page name. Any page other than "live" triggers a stats report if the tab is visible, and
        // "follow" also reloads without the refresh flag.
        if (parser instanceof ParseResultHolder) {
            switch (parser.getState()) {
                case -65472: {
                    final String page = ((ParseResultHolder) parser).getText();
                    if (!TextUtils.equals("live", page)) {
                        collectStatsIfVisible();
                    }

                    if (TextUtils.equals("follow", page)) {
                        loadData(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Null until onActivityCreated. onDestroy unregisters only when it is non-empty.
     */
    private String listenerId;
}
