/*
 * Runs the home screen: a tab strip over a ViewPager of per-channel list fragments, with search,
 * category menu and start-live buttons, a panel of followed actors, a guide overlay and a start
 * dialog. On first creation, onActivityCreated builds the views, creates the HomeModel, requests
 * location permission and loads channels. The model answers through showHomeList, which rebuilds
 * the tab fragments (reusing any already built for the same channel id) and selects a starting
 * tab. Dispatcher results arriving in onResult trigger a reload, a scroll to the top or a tab
 * switch. Child fragments report scrolling through fragmentListener, which slides the actors panel
 * in and back out.
 */
package com.galmeto.kk.main.homeFrag;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.area.AreaSelectActivity;
import com.galmeto.kk.main.OnLiveRoomActivity;
import com.galmeto.kk.main.homeFrag.i.HomeInterface;
import com.galmeto.kk.main.homeFrag.m.HomeModel;
import com.galmeto.kk.main.homeFrag.channel.ChannelCityFragment;
import com.galmeto.kk.main.liveroom.PageSlideIndicator;
import com.galmeto.kk.main.liveroom.PullToRefresh;
import com.galmeto.kk.main.search.SearchActivity;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.permission.PermissionBuilder;
import com.galmeto.kkcommon.util.permission.PermissionListener;
import com.galmeto.kkcommon.util.permission.PermissionText;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.ChargeBannerManager;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.poplayout.HomeRoomPopup;
import com.galmeto.meshow.struct.StreamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements HomeInterface.HomeView, ResultCallback {
    /**
     * Kept across onCreateView calls, so a recreated fragment view returns the same inflated tree
     * instead of inflating again.
     */
    private View rootView;
    private HomeModel homeModel;
    PageSlideIndicator tabIndicator;

    private RelativeLayout topView;
    private View searchView;
    private View menuView;
    private View actorStartView;

    ViewPager viewPager;
    private HomeMyActorsPanel liveRoomPanel;
    private RecommendFloatingView guideOverlay;
    private PopupController categoryPanel;
    PollingStarter startupDialog;

    /**
     * True only when settings ask for the guide and no area has been saved; cleared when the guide
     * overlay closes.
     */
    private boolean needsGuide;
    /**
     * Set by the tab click listener before the page change arrives, so onPageSelected logs a
     * category-click report rather than a swipe report; reset once that report is sent.
     */
    private boolean tabClickedByUser;
    /**
     * Becomes true on the first onShow from a child page; onResume loads the guide overlay only
     * after that.
     */
    private boolean tabReady = false;
    /**
     * Index into tabFragments of the selected page, or -1 before any selection has been recorded.
     */
    public int currentTab = -1;
    /**
     * Index of the tab whose channel id is 42, or -1 when the current list has no such tab;
     * recomputed on every rebuild.
     */
    private int areaTabIndex = -1;

    /**
     * Maps a channel id to its index in the most recently built tabFragments, used to reuse
     * fragments on rebuild and to find a tab by id.
     */
    SparseArray<Integer> tabIndexById = new SparseArray<>();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Mirrors the actors panel visibility callback; the guide overlay is not loaded while the
     * panel is showing.
     */
    private boolean panelVisible = false;
    /**
     * True when onCreateView found rootView already inflated, so onActivityCreated skips all
     * initialization.
     */
    private boolean hasExistingView;
    /**
     * Set by selectTab so the page change it causes is not reported as a click or swipe.
     */
    private boolean skipNextSelect = false;
    private LiveApplyHelper loginHelper;
    private RoomPopup popupView;
    /**
     * True after a child's onHide slid the actors panel in; finishPendingRefresh slides it back
     * out and clears it.
     */
    private boolean pendingRefresh;
    /**
     * The initial-tab report is sent once, and only after the list has more than three tabs.
     */
    private boolean firstTabReport = true;
    /**
     * True between onPause and onResume; onResult ignores state -65502 while it is set.
     */
    private boolean paused;
    /**
     * Registration key returned by RequestDispatcher, needed to unregister in onDestroy.
     */
    private String requestTag;
    /**
     * tabFragments and tabTitles are parallel lists: the title at an index labels the fragment at
     * the same index.
     */
    List<HomeListFragment> tabFragments = new ArrayList<>();
    List<String> tabTitles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root view still attached to an old parent must be detached before it can be
        // returned and added again; in this branch hasExistingView keeps its earlier value.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            hasExistingView = rootView != null;
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.kk_home_551_fragment, container, false);
            }
            // topView is set only by initViews, so this closes a pending panel slide only when the
            // views were already initialized.
            if (topView != null) {
                finishPendingRefresh(false);
            }
        }
        return rootView;
    }

    /**
     * The starter is built once and reused; its onTick clears the persisted flag that
     * checkStartDialog reads before calling it again.
     */
    private void showStartDialog() {
        if (startupDialog == null) {
            startupDialog = new PollingStarter(getContext(), popupView, new PollingStarter.Callback() {
                @Override
                public void onTick() {
                    AppSettings.getInstance().setShowStartDialog(false);
                    popupView.dismissPopup();
                    checkStartDialog();
                }
            });
        }
        startupDialog.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hasExistingView) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // onResult handles state -65502 by checking how long ago the fragment was created and
        // asking the current tab to check its refresh timeout.
        RequestDispatcher.getInstance().sendRequest(-65502, new Object[0]);
        // The guide is loaded only once a child page has shown and the actors panel is hidden.
        if (guideOverlay != null && tabReady && !panelVisible) {
            guideOverlay.checkAndLoad();
        }
        if (loginHelper != null) {
            loginHelper.refresh(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (loginHelper != null) {
            loginHelper.stopRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    protected void initViews() {
        loginHelper = LiveApplyHelper.getInstance();

        String savedArea = AppSettings.getInstance().getSavedArea();
        needsGuide = AppSettings.getInstance().needShowGuide() && savedArea == null;
        // Registers this fragment for dispatcher results; the returned tag is kept for
        // unregistering in onDestroy.
        requestTag = RequestDispatcher.getInstance().registerForKey(this, "HomeFragment");
        tabIndicator = rootView.findViewById(R.id.tabs);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // A change caused by selectTab is consumed here without any report.
                if (skipNextSelect) {
                    skipNextSelect = false;
                } else {
                    // Re-selecting the current page returns before the visibility update and panel
                    // handling below.
                    if (currentTab == i) {
                        return;
                    } else {
                        // Report codes prefix the channel id: a click uses "4200", the next page
                        // "9600" and the previous page "9500". For example, clicking channel 7
                        // logs "42007", and channel -1 logs "420000". A swipe that jumps more than
                        // one page logs nothing.
                        if (tabClickedByUser) {
                            //点击category
                            int id = tabFragments.get(i).channel;
                            String remark = "4200" + tabFragments.get(i).channel;
                            remark = id == -1 ? "420000" : remark;
                            homeModel.recordTab(id);
                            RemarkReporter.insertNormalPageLogged("42", remark);
                            tabClickedByUser = false;
                        } else if (currentTab + 1 == i) {
                            //左右滑动下一页
                            int id = tabFragments.get(i).channel;
                            String remark = "9600" + tabFragments.get(i).channel;
                            remark = id == -1 ? "960000" : remark;
                            RemarkReporter.insertNormalPageLogged("42", remark);
                        } else if (currentTab - 1 == i) {
                            //左右滑动前一页
                            int id = tabFragments.get(i).channel;
                            String remark = "9500" + tabFragments.get(i).channel;
                            remark = id == -1 ? "950000" : remark;
                            RemarkReporter.insertNormalPageLogged("42", remark);
                        }
                    }
                }
                // currentTab is updated only after the reports, because they compare the new index
                // with the old one.
                currentTab = i;
                finishPendingRefresh(false);

                Logger.debug("jdoe", "after onTabClick " + i);
                updateTabSelection(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The flag is set before the pager reports the change. Tapping the area tab while it is
        // already selected opens AreaSelectActivity with request code 11, and onActivityResult
        // renames the tab when that returns result code 10.
        tabIndicator.setTabClickListener((index) -> {
            Logger.debug("jdoe", "onTabClick " + index);
            tabClickedByUser = true;
            if (index == areaTabIndex && index == currentTab) {
                Intent intent = new Intent(getContext(), AreaSelectActivity.class);
                startActivityForResult(intent, 11);
                RemarkReporter.insertNormalPage(getContext(), "97", "9701");
            }
        });

        viewPager = rootView.findViewById(R.id.viewPager);
        topView = rootView.findViewById(R.id.top_view);
        searchView = rootView.findViewById(R.id.home_search);
        menuView = rootView.findViewById(R.id.home_menu);
        actorStartView = rootView.findViewById(R.id.actor_start);
        searchView.setOnClickListener(t -> {
            Intent i = new Intent(getContext(), SearchActivity.class);
            getContext().startActivity(i);
            RemarkReporter.insertNormalPage(getContext(), "42", "4208");
        });

        actorStartView.setOnClickListener(t -> {
            startActorLive();
            RemarkReporter.insertNormalPage(getContext(), "42", "4211");
        });

        // The overlay is created once. onClose clears needsGuide and persists that the guide was
        // shown.
        if (guideOverlay == null && needsGuide ) {
            guideOverlay = new RecommendFloatingView(getContext(), rootView,
                    new RecommendFloatingView.OnCloseListener() {

                        @Override
                        public void onClose() {
                            needsGuide = false;
                            AppSettings.getInstance().setGuideShown();
                        }
                    });
        }
        if (liveRoomPanel == null) {
            // The first callback hides the guide whenever the panel becomes visible. The second
            // opens OnLiveRoomActivity at tab 4 and reports "71" plus the current channel id, or
            // "7100" for channel -1.
            liveRoomPanel = new HomeMyActorsPanel(getContext(), rootView, visible -> {
                panelVisible = visible;
                if (visible && guideOverlay != null) {
                    guideOverlay.hide();
                }
            }, v -> {

                Intent intent = new Intent(getContext(), OnLiveRoomActivity.class);
                intent.putExtra("goTab", 4);
                startActivity(intent);

                if (currentTab >= 0 && currentTab < tabFragments.size()) {
                    int channelId = tabFragments.get(currentTab).channel;
                    String remark = "71" + (channelId == -1 ? "00" : channelId);
                    RemarkReporter.insertNormalPageLogged(remark, "91");
                }
            });
            // Initial actors load; a pull to refresh and refreshData request it again.
            liveRoomPanel.requestActors();
        }
        popupView = new HomeRoomPopup(rootView);
        // Picking a category selects the tab at the picked index and reports the category id.
        categoryPanel = new PopupController(getContext(), rootView, new PopupController.OnItemSelectedListener() {

            @Override
            public void onSelected(int id, int index) {
                selectTab(index);
                RemarkReporter.insertNormalRemarkPairs("72", "5603", new String[]{"cateId", "" + id});
            }
        });
        // Channels are reloaded before the picker is shown, and showHomeList later pushes the new
        // list to the picker through updateList.
        menuView.setOnClickListener(t -> {
            if (homeModel != null) {
                homeModel.loadChannels();
            }
            if (categoryPanel != null) {
                categoryPanel.show();
            }
            RemarkReporter.insertNormalPageLogged("42", "4209");
        });
        finishPendingRefresh(false);
        // Posted, so the start dialog check runs on a later main-thread pass after initViews
        // returns.
        rootView.post(() -> checkStartDialog());
    }

    /**
     * Marks only page i as visible and every other page as hidden; an index outside the list hides
     * all pages.
     */
    protected void updateTabSelection(int i) {
        for (int j = 0; j < tabFragments.size(); j++) {
           HomeListFragment holder =  tabFragments.get(j);
            if (j == i) {
                holder.setVisibleToUser(true);
            } else {
                holder.setVisibleToUser(false);
            }
        }
    }

    private void checkStartDialog() {
        if (AppSettings.getInstance().isShowStartDialog()) {
            showStartDialog();
        }
    }

    /**
     * The request to "BackPlayingMgr" is sent before any check. A network type of 0 shows the
     * no-network dialog and stops. Visitors are sent to login. Signed-in users apply through the
     * helper, and each outcome logs 4212, 4213 or 4214; the pending-review outcome also runs the
     * start-live poster check.
     */
    private void startActorLive() {
        RequestDispatcher.getInstance().sendToKey("BackPlayingMgr", -65463, new Object[0]);
        if (CommonUtil.getNetworkType(getActivity()) == 0) {
            CommonUtil.showMessageDialogById(
                    getActivity(),
                    R.string.kk_error_no_network);
            return;
        }

        if (RuntimeConfig.liveEnabled) {
            if (AppSettings.getInstance().isVisitor()) {
                CommonUtil.openLogin(getActivity());
            } else {
                if (loginHelper != null) {
                    loginHelper.applyForLive(getActivity(), new LiveApplyHelper.ApplyCallback() {
                        @Override
                        public void onApplyReady() {
                            RemarkReporter.insertNormalPage(getContext(), "42", "4212");
                        }

                        @Override
                        public void onApplyAlreadySubmitted() {
                            RemarkReporter.insertNormalPage(getContext(), "42", "4213");
                        }

                        @Override
                        public void onApplyPendingReview() {
                            RemarkReporter.insertNormalPage(getContext(), "42", "4214");

                            RoomUtils.checkStartLivePoster(getActivity());
                        }
                    }, false, false);
                }
            }
        }
    }

    /**
     * Calls selectTab for every tab whose channel matches; with no match the selection is
     * unchanged.
     */
    protected void selectTabById(int id) {
        if (tabFragments != null) {
            for (int i = 0 ; i < tabFragments.size(); i++) {
                if (tabFragments.get(i).channel == id) {
                    selectTab(i);
                }
            }
        }
    }

    /**
     * skipNextSelect is set before the empty check, so it stays set even when the list is empty.
     * Only the upper bound is clamped: index 9 with 5 tabs selects index 4.
     */
    protected void selectTab(int index) {
        skipNextSelect = true;
        if (tabFragments.size() == 0) {
            return;
        }
        if (index >= tabFragments.size() && tabFragments.size() > 0) {
            index = tabFragments.size() - 1;
        }
        // The report uses "71" plus the channel id, with -1 written as "00"; for example, channel
        // 16 logs "7116". When the first selection is index 0 and nothing is selected yet,
        // currentTab is set to 0 directly and the skip flag is cleared, so the next real change
        // gets reported.
        if (firstTabReport) {
            String id = tabFragments.get(index).channel+"";
            if ("-1".equals(id)) id = "00";
            if (tabFragments.size() >3 ) {
                firstTabReport = false;
                RemarkReporter.insertNormalPageLogged("71"+id, "99");
                if (index == 0 && currentTab == -1) {
                    skipNextSelect = false;
                    currentTab = 0;
                }
            }
        }
        // viewPager is null until initViews runs; the indicator, pager and page visibility are
        // then moved together.
        if (viewPager != null) {
            tabIndicator.setCurrentTab(index);
            viewPager.setCurrentItem(index);
            updateTabSelection(index);
        }
    }

    /**
     * The model needs this view and the context before loadChannels, because it answers through
     * showHomeList.
     */
    private void initModel() {
        homeModel = new HomeModel();
        homeModel.setView(this);
        homeModel.setContext(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on first creation, because a reused view already holds its state. Views come
        // before the model and loadChannels because showHomeList uses viewPager and tabIndicator.
        if (!hasExistingView) {
            initViews();
            if (homeModel == null) {
                initModel();
            }
            requestPermissions();
            homeModel.loadChannels();
        }
    }

    /**
     * Callbacks from child list fragments, registered on each of them through setScrollListener in
     * showHomeList.
     */
    public interface StateListener {
        void onEmpty();

        void onShow();

        void onHide();

        void onRefresh();
    }

    private StateListener fragmentListener = new StateListener() {
        @Override
        public void onEmpty() {

        }

        @Override
        public void onShow() {
            if (!tabReady) {
                tabReady = true;
            }

            if (guideOverlay != null && !panelVisible) {
                guideOverlay.checkAndLoad();
            }
        }

        @Override
        public void onHide() {
            // The guard slides the panel in once per hide; repeated onHide calls do nothing until
            // finishPendingRefresh clears the flag.
            if (!pendingRefresh) {
                if (liveRoomPanel != null) {
                    liveRoomPanel.slideIn();
                }

                pendingRefresh = true;
            }
        }

        @Override
        public void onRefresh() {
            finishPendingRefresh(true);
        }
    };

    /**
     * Slides the actors panel out only when onHide slid it in. It is called on page change, view
     * reuse, initViews and a child's onRefresh.
     */
    private void finishPendingRefresh(boolean smooth) {
        if (pendingRefresh) {
            pendingRefresh = false;
            if (liveRoomPanel != null) {
                liveRoomPanel.slideOut();
            }
        }

    }

    /**
     * A pull to refresh in any child page reloads the actors panel.
     */
    PullToRefresh.UpdateHandle refreshListener = new PullToRefresh.UpdateHandle() {

        @Override
        public void onRefresh() {
            if (liveRoomPanel != null) {
                liveRoomPanel.requestActors();
            }
        }

        @Override
        public void onPull() {
        }

        @Override
        public void onReleaseScroll() {
        }
    };

    /**
     * refreshData sets this to false. The next list then skips the rebuild if its tab count is
     * unchanged, or rebuilds without reselecting a tab; either way the flag returns to true. For
     * example, after refreshData, a list of 8 tabs with 8 current tabs keeps the existing pages.
     */
    boolean needsReload = true;
    @Override
    public void showHomeList(List<StreamInfo> roomList) {
        if (!needsReload && roomList.size() == tabFragments.size()) {
            needsReload = true;
        } else {
            // The rebuild clears the titles and the pager views and recomputes the area tab index
            // from the new list.
            tabTitles.clear();
            viewPager.removeAllViews();
            areaTabIndex = -1;
            List<HomeListFragment> fragments = new ArrayList<>(roomList.size());
            for (int i = 0; i < roomList.size(); i++) {
                StreamInfo info = roomList.get(i);
                if (info.id == 42) {
                    areaTabIndex = i;
                }
                HomeListFragment fr;
                // The lookup runs before the put, and tabFragments still holds the old list until
                // the loop ends. So if id 16 was at index 3 and is now at 1, the fragment from old
                // index 3 is reused, and then 16 is mapped to 1.
                Integer contains = tabIndexById.get(info.id);
                if (contains != null) {
                    fr = tabFragments.get(contains);
                } else {
                    fr = (HomeListFragment) HomeFragmentFactory.createFragment(info);
                }
                tabIndexById.put(info.id, i);
                // Listeners are set on every fragment, reused or new.
                fr.setScrollListener(fragmentListener);
                fr.setRefreshListener(refreshListener);
                fragments.add(fr);
                tabTitles.add(info.address);
            }
            tabFragments = fragments;


            tabIndicator.reset();
            if (areaTabIndex >= 0) {
                // The area tab gets the city arrow drawable ending in _n, and other decorated tabs
                // get the one ending in _p.
                tabIndicator.setTabDecorator(areaTabIndex, new PageSlideIndicator.TabDecorator() {
                    @Override
                    public void onDraw(Canvas canvas, Paint mPaint, float lastX, float centerX, float nextX, float centerY) {

                    }

                    @Override
                    public void decorateTab(View tabTextView, int i) {
                        Drawable drawable = null;
                        if (areaTabIndex == i) {
                            drawable = ResourceUtil.getDrawableRes(R.drawable.kk_home_551_city_arrow_n);
                        } else {
                            drawable = ResourceUtil.getDrawableRes(R.drawable.kk_home_551_city_arrow_p);
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        Drawable arrow = drawable;
                        // The drawable is applied in a post to the main looper, after the
                        // indicator has finished decorating.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) tabTextView).setCompoundDrawables(null, null, arrow, null);
                                ((TextView) tabTextView).setCompoundDrawablePadding(CommonUtil.dpToPx(getActivity(), 4.0f));
                            }
                        });
                    }
                });
            }

            // A new adapter is built on every rebuild over the new lists; it is kept in
            // pagerAdapter so tab titles can be replaced later.
            viewPager.setAdapter(pagerAdapter = new TabPagerAdapter(getFragmentManager(), tabFragments, tabTitles));
            tabIndicator.setViewPager(viewPager);

            // The starting tab comes from HomeConfigManager.getRefreshInterval, read as a channel
            // id and mapped to an index through tabIndexById; an unknown id selects tab 0.
            if (needsReload) {
                int tabB = HomeConfigManager.getInstance().getRefreshInterval();
                Integer tab = tabIndexById.get(tabB);
                selectTab(tab != null ? tab : 0);
            } else {
                needsReload = true;
            }
            if (categoryPanel != null) {
                categoryPanel.updateList(roomList);

            }
        }
    }

    TabPagerAdapter pagerAdapter;

    /**
     * Serves pages from the lists passed in. getItemPosition returns POSITION_NONE for a fragment
     * no longer in the list, so the pager drops its page.
     */
    static class TabPagerAdapter extends FragmentStatePagerAdapter {
        List<HomeListFragment> fragments;
        List<String> titles;

        public TabPagerAdapter(FragmentManager fm, List<HomeListFragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int ix) {
            // Returns null when the list is empty; otherwise ix must be within the list.
            return fragments == null || fragments.size() == 0 ? null : fragments.get(ix);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A missing title yields an empty string rather than an exception.
            return titles.size() > position ? titles.get(position) : "";
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * Edits the list passed to the constructor, which is the fragment's tabTitles, in place;
         * callers must refresh the indicator afterwards.
         */
        public void replaceTitle(int ix, String title) {
            titles.remove(ix);
            titles.add(ix, title);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = fragments.indexOf(object);
            Logger.debug("jdoe", "pager position=" + position);
            return position == -1 ? POSITION_NONE : position;
        }
    }

    /**
     * Timestamp taken when the fragment instance is created; state -65502 compares the current
     * time against it.
     */
    long lastResumeTime = System.currentTimeMillis();

    @Override
    public void onResult(ResponseParser object) throws Exception {
        if (object instanceof ParseResultHolder) {
            switch (object.getState()) {
                case -65516:
                    if (liveRoomPanel != null)
                        liveRoomPanel.hide();
                    break;
                case -65502:
                    if (!paused) {
                        long current = System.currentTimeMillis();
                        // 175 * 1000 = 175000 ms; for example, a -65502 result arriving 180
                        // seconds after creation calls refreshData.
                        if (current - lastResumeTime > 175 * 1000) {
                            refreshData();
                        }
                        // The timeout check runs only when currentTab indexes tabFragments.
                        HomeListFragment f = currentTab >= 0 && currentTab < tabFragments.size() ? tabFragments.get(currentTab) : null;
                        if (f != null) {
                            f.checkRefreshTimeout();
                        }
                    }
                    break;
                case -65501:
                    refreshData();
                    break;
                case -65488:
                    refreshData();
                    break;
                // Scrolls the current tab back to the top when one is selected, and logs the
                // report in any case.
                case -65487:
                    HomeListFragment f = currentTab >= 0 && currentTab < tabFragments.size() ? tabFragments.get(currentTab) : null;
                    if (f != null) {
                        f.scrollToTop();
                    }
                    RemarkReporter.insertNormalPageLogged("42", "4210");
                    break;
                case -65454:
                    // The holder's status carries the channel id of the tab to select.
                    selectTabById(((ParseResultHolder) object).getStatus());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears needsReload so the showHomeList answering this load follows the no-reselect path
     * described at needsReload.
     */
    protected void refreshData() {
        needsReload = false;
        if (liveRoomPanel != null) {
            liveRoomPanel.requestActors();
        }
        homeModel.loadChannels();
    }

    /**
     * Releases the panels, unregisters the dispatcher tag (set to null so a second pass skips it),
     * releases LiveApplyHelper only if it was obtained, and clears the charge banners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveRoomPanel != null) {
            liveRoomPanel.release();
        }
        if (guideOverlay != null) {
            guideOverlay.release();
        }
        if (requestTag != null) {
            RequestDispatcher.getInstance().unregister(requestTag);
            requestTag = null;
        }
        if (loginHelper != null) {
            LiveApplyHelper.release();
        }
        ChargeBannerManager.clearAll();
    }

    @Override
    public void onLoadEnd() {
        // Runs only when the list has an area tab. The cast relies on the factory building a
        // ChannelCityFragment for channel 42, the id that sets areaTabIndex.
        if (areaTabIndex < 0) {
            return;
        }
        // 刷新城市标签内容
        ChannelCityFragment cityFragment = (ChannelCityFragment) tabFragments.get(areaTabIndex);
        if (cityFragment != null) {
            // The title uses the located city when it is non-empty and the saved city name
            // otherwise; the city tab then reloads its content.
            String cityCode = !TextUtils.isEmpty(KKCommonApplication.getInstance().locationInfo.city)
                    ? KKCommonApplication.getInstance().locationInfo.city
                    : AppSettings.getInstance().getCityName();
            updateTabTitle(areaTabIndex, cityCode);
            cityFragment.reloadCity();
        }
    }

    /**
     * Needs pagerAdapter, which is built by showHomeList; the indicator refresh is posted to the
     * main looper.
     */
    private void updateTabTitle(int index, String newTitle) {
        pagerAdapter.replaceTitle(index, newTitle);
        new Handler(Looper.getMainLooper()).post(() -> tabIndicator.notifyDataSetChanged());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the current tab's fragment first. The area screen opens only while
        // the area tab is current, so request 11 with result 10 renames that same tab.
        HomeListFragment homeFragment = tabFragments.get(currentTab);
        homeFragment.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11 && resultCode == 10) {
            updateTabTitle(currentTab, AppSettings.getInstance().getCityName());
        }
    }


    /**
     * Asks for location only when none is known yet. The model requests a location only when every
     * permission is granted; a denial is just logged.
     */
    public void requestPermissions() {
        if (KKCommonApplication.getInstance().locationInfo == null) {
            PermissionBuilder.with(this)
                    .setOptions(true, false)
                    .addPermission(PermissionText.Group.LOCATION)
                    .request(new PermissionListener() {
                        @Override
                        public void onGranted(List<String> granted, boolean isAll) {
                            Logger.info("HomeFragment", "hasPermission granted = " + granted + " isAll = " + isAll);
                            if (isAll) {
                                if (homeModel != null) {
                                    homeModel.requestLocation();
                                }
                            }
                        }

                        @Override
                        public void onDenied(List<String> denied, boolean isForever) {
                            Logger.info("HomeFragment", "noPermission denied = " + denied);
                        }
                    });
        }

    }
}
