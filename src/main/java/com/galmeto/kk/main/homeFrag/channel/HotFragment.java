/*
 * Hot tab that uses HomeListFragment directly, with its own ListView and HomeAdapter. After the
 * content view is created, initListView wires the item, banner, page and menu listeners and makes
 * the first load. The presenter then returns rooms, banners, ads and rank sections through the
 * callbacks below, which feed the adapter. Those callbacks use adapter without a null check, so
 * they assume initListView has already run.
 */
package com.galmeto.kk.main.homeFrag.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.kk.R;
import com.galmeto.kk.main.homeFrag.HomeListFragment;
import com.galmeto.kk.main.homeFrag.adapter.HomeAdapter;
import com.galmeto.kk.main.homeFrag.adapter.LoadMoreAdapter;
import com.galmeto.kk.main.homeFrag.i.HotInterface;
import com.galmeto.kk.main.homeFrag.m.HotModel;
import com.galmeto.kk.struct.AdInfo;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.struct.GiftRankInfo;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends HomeListFragment<HotModel> implements HotInterface.HotView {
    private ListView listView;
    private HomeAdapter adapter;
    public static HomeListFragment newInstance(int channelId) {
        Bundle args = new Bundle();
        args.putInt("key_chanel", channelId);

        HotFragment fragment = new HotFragment();
        fragment.channel = channelId;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.kk_home_551_hot, null);
    }

    @Override
    protected String getStatsName() {
        return adapter != null ? adapter.toUserIdsJson() : null;
    }

    @Override
    public void onContentViewCreated(View firstView, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(firstView, savedInstanceState);
        initListView();
    }

    public void onLoadStarted() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending callback and message on the inherited handler, so none of them run
        // after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLoadComplete(boolean isEmpty) {
        if (adapter != null) {
            adapter.reset();
        }
        super.onLoadComplete(isEmpty);
    }

    @Override
    public void onLoadDone(boolean noMore) {
        // Here paging is reset before the base handling, the reverse of the order in the channel
        // list base.
        if (adapter != null) {
            adapter.resetPaging(noMore);
        }
        super.onLoadDone(noMore);
    }

    private void initListView() {
        listView = (ListView) findChildView(R.id.hot_list_view);
        adapter = new HomeAdapter(getContext(), listView);
        adapter.setItemClickListener(itemClickListener);
        // Page requests from the adapter call loadHot with true and the adapter's flag.
        adapter.setListener(new LoadMoreAdapter.OnPageRequestListener() {
            @Override
            public void onPageRequest(int flag) {
                getPresenter().loadHot(true, flag);
            }
        });
        adapter.setBannerCallback(v -> {
            // The menu shows from a banner only when both menu config checks pass. The banner view
            // is passed along with true, unlike the startup call in loadData, which passes null
            // and false.
            if (ConfigManager.getInstance().getAppConfig().isMenuSwitchOn() && ConfigManager.getInstance().getAppConfig().isMenuAllowed())
                getPresenter().showMenu(getContext(), v, true);
        });
        adapter.setClickListener(bannerClickListener);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        bindScrollListener(listView);
        loadData(false);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void loadData(boolean pull) {
        // A pull calls loadHotData and loadBanners with false as their last argument. A first load
        // passes true to both and also shows the menu when both config checks pass. loadTopList
        // runs in both cases.
        if (!pull) {
            delayHideLoading();
        }
        if (pull) {
            getPresenter().loadHotData(false, 0, false);
            getPresenter().loadBanners(false);
        } else {
            getPresenter().loadHotData(false, 0, true);
            getPresenter().loadBanners(true);
            if (ConfigManager.getInstance().getAppConfig().isMenuSwitchOn() && ConfigManager.getInstance().getAppConfig().isMenuAllowed())
                getPresenter().showMenu(getContext(), null, false);
        }
        getPresenter().loadTopList();
    }

    public void onLoadStopped() {

    }

    public void onRoomNodesLoaded(int total, ArrayList<RoomNode> nodes, ArrayList<RoomNode> worldNodes) {
        adapter.appendRooms(total, nodes, 4, worldNodes);
        showLastUpdate();
    }

    /**
     * Banners and rank sections hide all the state views; room lists only refresh the last-update
     * label.
     */
    public void onBannersLoaded(ArrayList<ChannelInfo> banners) {
        adapter.appendAdList(banners);
        hideAllStates();
    }

    public void onRoomBound(AdInfo adInfo) {
        if (adInfo == null)
            return;
        // Maps the ad into a ChannelInfo marked live: the main image url goes in roomTitle, the
        // landing url in thumbnail, the title in notice and the click urls in tags. The adapter
        // then adds it.
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.isLive = true;
        channelInfo.roomTitle = adInfo.getMainImage().getUrl();
        channelInfo.thumbnail = adInfo.landingUrl;
        channelInfo.notice = adInfo.title;
        channelInfo.tags = adInfo.clickUrls;
        adapter.addAdInfo(channelInfo);
    }

    public void onRoomViewBound(View topView, AdInfo adInfo) {
        if (adInfo == null)
            return;
        // Uses the same mapping as onRoomBound, but the result replaces the top ad shown in
        // topView instead of being added.
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.isLive = true;
        channelInfo.roomTitle = adInfo.getMainImage().getUrl();
        channelInfo.thumbnail = adInfo.landingUrl;
        channelInfo.notice = adInfo.title;
        channelInfo.tags = adInfo.clickUrls;
        adapter.replaceTopAd(topView, channelInfo);
    }

    public void onSectionsLoaded(int type, List<GiftRankInfo> sections) {
        adapter.addWeekStarRank(type, sections);
        hideAllStates();
    }

}
