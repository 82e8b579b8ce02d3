/*
 * Base for the channel tabs. Once the content view exists, initPresenter finds the list, gets an
 * adapter from showNetworkError, wires the click, banner and paging listeners, then makes the
 * first load. Presenter callbacks feed rooms and banners into that adapter and refresh the
 * last-update label. Subclasses change the adapter by overriding showNetworkError, and change
 * loading by overriding loadData, loadChannelData or requestData.
 */
package com.galmeto.kk.main.homeFrag.channel;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.kk.R;
import com.galmeto.kk.main.homeFrag.HomeListFragment;
import com.galmeto.kk.main.homeFrag.adapter.HomeFeedAdapter;
import com.galmeto.kk.main.homeFrag.adapter.HomeListAdapter;
import com.galmeto.kk.main.homeFrag.i.ChannelInterface;
import com.galmeto.kk.util.widget.PinnedSectionListView;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;

public class ChannelListFragment<T extends ChannelInterface.IModel, A extends HomeListAdapter> extends HomeListFragment<T> implements ChannelInterface.ChannelView {
    /**
     * Null until initPresenter runs, so the callbacks below check it before use.
     */
    protected A adapter;     //adapter 必须是HomeListAdapter子类
    /**
     * Source type that loadChannelData passes with each page request; it stays null unless a
     * factory or subclass sets it.
     */
    protected SourceInfo.SourceType loadingFlag;
    private PinnedSectionListView listView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.kk_home_551_channel, null);
    }


    @Override
    public void onContentViewCreated(View firstView, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(firstView, savedInstanceState);
        initPresenter();
    }

    @Override
    public void onLoadComplete(boolean isEmpty) {
        // The adapter is reset before the base completion handling, while onLoadDone resets paging
        // after it.
        if (adapter != null) {
            adapter.reset();
        }
        super.onLoadComplete(isEmpty);
    }

    @Override
    public void onLoadDone(boolean noMore) {
        super.onLoadDone(noMore);
        if (adapter != null) {
            adapter.resetPaging(noMore);
        }
    }

    protected void initPresenter() {
        listView = (PinnedSectionListView) findChildView(R.id.channel_list_view);
        adapter = showNetworkError();
        adapter.setListType(channel);
        listView.setAdapter(adapter);
        bindScrollListener(listView);
        adapter.setItemClickListener(itemClickListener);
        adapter.setClickListener(bannerClickListener);

        // Paging requests go out with pull set to true and the page number from the adapter.
        adapter.setListener(page -> loadChannelData(true, page, loadingFlag));

        loadData(false);
    }

    /**
     * Default adapter factory. Because the cast is unchecked, a subclass whose adapter type is not
     * a HomeFeedAdapter must override it.
     */
    @NonNull
    protected A showNetworkError() {
        return (A) new HomeFeedAdapter(getContext());
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    protected void loadData(boolean pull) {
        // On a first load, loadData(false) calls loadChannel(channel, true) and then
        // loadChannelPage(channel, false, 0, loadingFlag). A pull passes false for cache and still
        // asks for page 0 without pull.
        if (!pull) {
            delayHideLoading();
        }
        requestData(!pull);
        loadChannelData(false, 0, loadingFlag);
    }

    protected void loadChannelData(boolean pull, int page, SourceInfo.SourceType t) {
        getPresenter().loadChannelPage(channel, pull, page, t);
    }

    protected void requestData(boolean cache) {
        getPresenter().loadChannel(channel, cache);
    }

    public void onRoomNodesLoaded(int total, ArrayList<RoomNode> nodes, ArrayList<RoomNode> worldNodes) {
        if (adapter != null) {
            adapter.appendRoomListWithTotal(total, nodes, worldNodes);
        }
        showLastUpdate();
    }

    /**
     * Unlike onRoomNodesLoaded, this passes the page flag through to the adapter.
     */
    public void onRoomNodesPaged(int flag, int total, ArrayList<RoomNode> nodes, ArrayList<RoomNode> worldNodes) {
        if (adapter != null) {
            adapter.appendRoomList(flag, total, nodes, worldNodes);
        }
        showLastUpdate();
    }

    public void onLoadFinished() {

    }

    public void onBannersLoaded(ArrayList<ChannelInfo> nodes) {
        if (adapter != null) {
            adapter.appendAdList(nodes);
        }
    }

    @Override
    protected String getStatsName() {
        return adapter != null ? adapter.toUserIdsJson() : null;
    }
}
