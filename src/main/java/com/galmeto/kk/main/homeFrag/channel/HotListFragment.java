/*
 * Shows the hot tab as one ListView fed by a RoomListAdapter. onContentViewCreated calls
 * showNetworkError, which wires the adapter's click, paging, rank and banner callbacks and then
 * starts the first load. The presenter then pushes banners, catalogues, rank rooms, official
 * recommendations and ads back through the public show, append, update and add methods, each
 * filling one adapter section. Paging requests from the adapter call loadRecommend with loadMore
 * true, while loadData always asks for page 1. After a refresh, updateRooms may post a
 * DiffNumberUpdater on the handler, which shows a count of recommended rooms that differ between
 * two lists.
 */
package com.galmeto.kk.main.homeFrag.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.kk.R;
import com.galmeto.kk.main.homeFrag.HomeListFragment;
import com.galmeto.kk.main.homeFrag.adapter.BaseRoomGridAdapter;
import com.galmeto.kk.main.homeFrag.adapter.LoadMoreAdapter;
import com.galmeto.kk.main.homeFrag.adapter.RoomListAdapter;
import com.galmeto.kk.main.homeFrag.i.RecommendV2Interface;
import com.galmeto.kk.main.homeFrag.m.RecommendV2Model;
import com.galmeto.kk.main.rank.RankActivity;
import com.galmeto.kk.struct.AdInfo;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class HotListFragment extends HomeListFragment<RecommendV2Model> implements RecommendV2Interface.RecommendV2View{

    /**
     * Sets the channel id directly on the new instance and also stores it in the arguments under
     * "key_chanel".
     */
    public static HomeListFragment newInstance(int channelId) {
        Bundle args = new Bundle();
        args.putInt("key_chanel", channelId);
        HotListFragment fragment = new HotListFragment();
        fragment.channel = channelId;
        fragment.setArguments(args);
        return fragment;
    }

    private ListView listView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null root, so the layout is not attached to the container during
        // inflation.
        return inflater.inflate(R.layout.kk_home_551_hot, null);
    }

    private RoomListAdapter adapter;


    @Override
    protected String getStatsName() {
        // Gives the adapter's user-id JSON, or null while showNetworkError has not yet created the
        // adapter.
        return adapter != null ? adapter.toUserIdsJson() : null;
    }


    @Override
    public void onContentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // showNetworkError builds the list and adapter and starts the first load with
        // loadData(false), so the content view must exist before it runs.
        showNetworkError();
    }


    /**
     * findChildView must find hot_list_view here. All adapter listeners are set before the adapter
     * is attached to the list, and the first load is started only once the list is visible and its
     * scroll listener is bound.
     */
    private void showNetworkError() {
        listView = (ListView) findChildView(R.id.hot_list_view);
        adapter = new RoomListAdapter(getContext(), listView);
        adapter.setClickListener(bannerClickListener);
        adapter.setItemClickListener(roomClickListener);
        // Adapter paging asks for the given page with loadMore true, while loadData requests only
        // page 1.
        adapter.setListener(new LoadMoreAdapter.OnPageRequestListener() {
            @Override
            public void onPageRequest(int page) {
                getPresenter().loadRecommend(true, page);
            }
        });
        adapter.setRankClickListener(v -> {
            Intent intent = new Intent(getContext(), RankActivity.class);
            // onActivityResult matches request code 5 and reloads banner rooms when the user
            // returns from RankActivity.
            startActivityForResult(intent, 5);
            RemarkReporter.insertNormalPage(getContext(), "7116", "1602");
        });
        adapter.setBannerCallback((ValueConsumer<View>) v -> {
            // Opens the menu anchored on the tapped view only when the app config both enables and
            // allows the menu.
            if (ConfigManager.getInstance().getAppConfig().isMenuEnabled() &&
                    ConfigManager.getInstance().getAppConfig().isMenuAllowed()) {
                getPresenter().showMenu(getContext(), v, true);
            }
        });
        adapter.setItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        bindScrollListener(listView);
        loadData(false);
    }

    /**
     * Sends room taps to onRoomClicked, so this class's override runs before the base handling.
     */
    protected BaseRoomGridAdapter.OnRoomClickListener<RoomNode> roomClickListener = new BaseRoomGridAdapter.OnRoomClickListener<RoomNode>() {
        @Override
        public void onItemClick(RoomNode data, int pos) {
            onRoomClicked(data, pos);
        }
    };

    @Override
    protected void onRoomClicked(RoomNode data, int position) {
        // Only odd positions fetch the auto-jump web setting and store it as an application extra.
        // For example, 3 & 1 = 1 triggers the fetch, while 4 & 1 = 0 skips it. The base click
        // handling runs in both cases.
        if ((position & 1) == 1) {
            ConfigManager.getInstance().getAppConfig().fetchAutoJumpWeb(result ->
                    KKCommonApplication.getInstance().putExtra(BasicLibUtils.PrefKeys.autoJumpWeb, result));
        }

        super.onRoomClicked(data, position);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void loadData(boolean loadMore) {
        // On a full reload, loading is hidden after a delay and banners load with true; on a
        // load-more, banners load with false. Recommendations, official rooms and banner rooms are
        // requested in both cases, and the recommend call is always page 1 with loadMore false.
        if (!loadMore) {
            delayHideLoading();
        }
        if (loadMore) {
            getPresenter().loadBanners(false);
        } else {
            getPresenter().loadBanners(true);
            if (ConfigManager.getInstance().getAppConfig().isMenuEnabled() &&
                    ConfigManager.getInstance().getAppConfig().isMenuAllowed()) {
                // Here the menu is shown with no anchor view and false, unlike the banner tap,
                // which passes the view and true.
                getPresenter().showMenu(getContext(), null, false);
            }
        }
        getPresenter().loadRecommendData(false, 1, false);
        getPresenter().loadOfficialRooms(false);
        getPresenter().loadBannerRooms();
    }

    @Override
    protected void onIdleRefresh() {
        // An idle refresh re-requests only the official rooms.
        getPresenter().loadOfficialRooms(false);
    }


    public void updateRooms(int roomTotal, int pageIndex, ArrayList<RoomNode> rooms,
                            ArrayList<RoomNode> officeRecommends, ArrayList<RoomNode> mRooms) {

        // Appends the page to the adapter, passing 3 as the rank count along with the official
        // recommendations.
        adapter.appendRoomsWithRankCount(roomTotal, pageIndex, rooms, 3, officeRecommends);

        // This compares list identity, not contents. A different list object runs the diff count,
        // and the same object only shows the last-update text.
        if (officeRecommends != mRooms) {
            refreshRecommendNumber(officeRecommends, mRooms);
        } else {
            showLastUpdate();
        }
    }

    /**
     * This method and the two below each fill one adapter section, then call hideAllStates.
     */
    public void showCatalogueList(ArrayList<ChannelInfo> catalogues) {
        adapter.appendAdList(catalogues);
        hideAllStates();
    }
    public void showRooms(List<RoomNode> rooms) {
        adapter.showHourRank(rooms);
        hideAllStates();
    }

    public void initPresenter() {

    }

    public void appendRooms(List<RoomNode> rooms){
        adapter.showOfficialRecommend(rooms);
        hideAllStates();
    }

    /**
     * A null ad is ignored. Otherwise the ad is mapped onto a live ChannelInfo: the main-image URL
     * goes to roomTitle, the landing URL to thumbnail, the title to notice and the click URLs to
     * tags.
     */
    public void addRecommendRoom(AdInfo ad){
        if (ad != null){
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.isLive = true;
            channelInfo.roomTitle = ad.getMainImage().getUrl();
            channelInfo.thumbnail = ad.landingUrl;
            channelInfo.notice = ad.title;
            channelInfo.tags = ad.clickUrls;
            adapter.setTopAd(channelInfo);
        }
    }

    /**
     * Uses the same mapping as addRecommendRoom, but the top ad is replaced through the given
     * view.
     */
    public void addRecommendRoomView(View view, AdInfo ad){
        if (ad != null){
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.isLive = true;
            channelInfo.roomTitle = ad.getMainImage().getUrl();
            channelInfo.thumbnail = ad.landingUrl;
            channelInfo.notice = ad.title;
            channelInfo.tags = ad.clickUrls;
            adapter.replaceTopAd(view, channelInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable and message, including a posted DiffNumberUpdater, so none
        // of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 is the RankActivity launch, and banner rooms reload whatever the result
        // code is.
        if  (requestCode == 5) {
            getPresenter().loadBannerRooms();
        }
    }

    @Override
    public void onLoadComplete(boolean loadMore) {
        // adapter is null if the content view was never set up; when present, it is reset before
        // the base class handles completion.
        if (adapter != null) {
            adapter.reset();
        }
        super.onLoadComplete(loadMore);
    }

    @Override
    public void onLoadDone(boolean loadMore) {
        if (adapter != null) {
            // Paging in the adapter is reset with the same loadMore flag before the base class
            // marks the load done.
            adapter.resetPaging(loadMore);
        }
        super.onLoadDone(loadMore);
    }


    /**
     * Reuses one DiffNumberUpdater. Removing it before posting keeps at most one copy queued, so
     * quick repeated updates collapse into a single run with the latest lists.
     */
    private void refreshRecommendNumber(List<RoomNode> old, List<RoomNode> up) {
        if (numberUpdater == null) {
            numberUpdater = new DiffNumberUpdater(this, old, up);
        } else {
            numberUpdater.update(this, old, up);
        }
        handler.removeCallbacks(numberUpdater);
        handler.post(numberUpdater);
    }

    private DiffNumberUpdater numberUpdater;

    /**
     * Holds copies of up to 20 rooms from each list. The class is static and receives the fragment
     * through update, and that reference is cleared after each run.
     */
    private static class DiffNumberUpdater implements Runnable {
        private List<RoomNode> firstNodes;
        private List<RoomNode> secondNodes;
        private HotListFragment fragment;

        DiffNumberUpdater(HotListFragment sf, List<RoomNode> first, List<RoomNode> second) {
            update(sf, first, second);
        }

        public void update(HotListFragment sf, List<RoomNode> first, List<RoomNode> s) {
            this.fragment = sf;
            if (first != null) {
                if (firstNodes == null) {
                    firstNodes = new ArrayList<>();
                } else {
                    firstNodes.clear();
                }
                // Copies at most the first 20 rooms: a list of 35 gives 20, and a list of 12 gives
                // all 12. A null list leaves the previous copy as it was.
                firstNodes.addAll((first.size() > 20 ? first.subList(0, 20) : first));
            }
            if (s != null) {
                if (secondNodes == null) {
                    secondNodes = new ArrayList<>();
                } else {
                    secondNodes.clear();
                }
                secondNodes.addAll((s.size() > 20 ? s.subList(0, 20) : s));
            }
        }

        @Override
        public void run() {
            if (fragment == null) {
                return;
            }

            // Both copies must be non-empty for the count to run; otherwise only the last-update
            // text is shown.
            if (firstNodes != null && !firstNodes.isEmpty() &&
                    secondNodes != null && !secondNodes.isEmpty()) {
                // 统计 firstNodes 中不在 secondNodes 里的房间数
                int count = 0;
                for (RoomNode node : firstNodes) {
                    // Membership is decided by RoomNode equality through contains. For example, if
                    // 17 of 20 first rooms appear in the second list, count is 3, and the
                    // kk_recommend_num text is formatted with 3.
                    if (!secondNodes.contains(node)) {
                        count++;
                    }
                }
                if (count > 0) {
                    fragment.refreshLayout.showResult((CharSequence)
                            ResourceUtil.getFormattedString(R.string.kk_recommend_num, count));
                } else {
                    fragment.showLastUpdate();
                }
                // Clearing fragment makes any further run a no-op until update sets it again.
                fragment = null;
            } else {
                fragment.showLastUpdate();
                fragment = null;
            }
        }
    }
}
