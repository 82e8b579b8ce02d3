/*
 * Recommend tab that keeps its own list, RecommendAdapter and pull-to-refresh layout, and drives
 * three requests: rooms through loadRooms, banners through the presenter's loadFollowing, and
 * channel info through requestData. A first load reads rooms from the CDN page source and passes
 * true to the other two. A pull goes to the API and passes false, while the refresh gesture
 * reloads only rooms and banners. Results arrive through onRoomNodesLoaded, onBannersLoaded and
 * onRecommendLoaded, which hand them to recommendAdapter.
 */
package com.galmeto.kk.main.homeFrag.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.kk.R;
import com.galmeto.kk.main.homeFrag.adapter.HomeFeedAdapter;
import com.galmeto.kk.main.homeFrag.adapter.RecommendAdapter;
import com.galmeto.kk.main.homeFrag.i.RecommendInterface;
import com.galmeto.kk.main.homeFrag.m.RecommendModel;
import com.galmeto.kk.main.liveroom.PullToRefresh;
import com.galmeto.kk.util.widget.PinnedSectionListView;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.roomcollection.RoomListType;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;

/**
 * This tab keeps its own list and a RecommendAdapter in recommendAdapter. initPresenter never calls super,
 * so the inherited adapter stays null and the base callbacks that use it do nothing.
 */
public class RecommendFragment extends ChannelListFragment<RecommendModel, HomeFeedAdapter> implements RecommendInterface.RecommendView {
    private PinnedSectionListView listView;
    private RecommendAdapter recommendAdapter;
    private PullToRefresh recommendRefreshLayout;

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
        if (recommendAdapter != null) {
            recommendAdapter.reset();
        }
        super.onLoadComplete(isEmpty);
    }

    @Override
    public void onLoadDone(boolean noMore) {
        super.onLoadDone(noMore);
        if (recommendAdapter != null) {
            recommendAdapter.resetPaging(noMore);
        }
    }

    @Override
    protected void initPresenter() {
        recommendRefreshLayout = (PullToRefresh) findChildView(R.id.refresh_root);
        // A refresh reloads page 0 of the rooms from the API, along with the banners. It passes
        // the event to refreshListener when one is set and sends message -65431 to the key
        // HomeFragment. It does not call requestData.
        recommendRefreshLayout.setUpdateHandle(new PullToRefresh.UpdateHandle() {
            @Override
            public void onRefresh() {
                loadRooms(false, 0, false);
                requestBanners(false);
                if(refreshListener != null) {
                    refreshListener.onRefresh();
                }
                RequestDispatcher.getInstance().sendToKey("HomeFragment", -65431, new Object[0]);
            }

            @Override
            public void onPull() {
                // Pull and release only forward to refreshListener; nothing loads here.
                if(refreshListener != null) {
                    refreshListener.onPull();
                }
            }

            @Override
            public void onReleaseScroll() {
                if(refreshListener != null) {
                    refreshListener.onReleaseScroll();
                }
            }

        });
        listView = (PinnedSectionListView) findChildView(R.id.channel_list_view);
        recommendAdapter = new RecommendAdapter(getContext());
        recommendAdapter.setListType(channel);
        listView.setAdapter(recommendAdapter);
        bindScrollListener(listView);
        recommendAdapter.setItemClickListener(itemClickListener);
        recommendAdapter.setAdClickListener(bannerClickListener);

        recommendAdapter.setRoomClickListener((node, position) -> {
            onRecommendRoomClicked(node, position);
        });
        // Page requests always go to the API; for example, page 2 becomes
        // loadRoomsFromApi(channel, true, 2).
        recommendAdapter.setListener(page -> loadRooms(true, page, false));
        loadData(false);
    }


    private void onRecommendRoomClicked(RoomNode node, int position) {
        if (node != null) {
            // When playState is 0, the user goes to handleAuthEvent with the node's user id,
            // avatar and actor flag instead of opening a room.
            if (node.playState == 0) { //id存在，但是掉线没有直播
                CommonUtil.handleAuthEvent(getContext(), node.userId, false, false, node.avatar, node.isActor());
            } else {
                // Sets the shared static versionCode and RoomListType.position before openRoom,
                // then logs a remark whose ids are built by joining strings. Channel 5 at position
                // 3 gives "71165", "7116013", the room id, "5" and "3".
                AppEnvironment.versionCode = 14;
                RoomListType.position = position;
                CommonUtil.openRoom(getContext(), node);
                RemarkReporter.insert2RoomRemark( getContext(), "7116" + channel, "711601" + position, node.roomId,  channel + "", position + "");
            }
        }
    }

    @Override
    public ListView getListView() {
        return listView;
    }


    @Override
    protected void loadData(boolean pull) {
        // A first load asks the CDN page source and passes true to requestBanners and requestData;
        // a pull asks the API and passes false to both.
        if (!pull) {
            delayHideLoading();
            loadRooms(false, 0, true);
            requestBanners(true);
            requestData(true);
        } else {
            loadRooms(false, 0, false);
            requestBanners(false);
            requestData(false);
        }
    }

    private void requestBanners(boolean pull) {
        getPresenter().loadFollowing(channel, pull);
    }

    /**
     * cdnCache chooses the source: true reads the channel page with CDN_NEED_GET, and false calls
     * loadRoomsFromApi. pull and flag pass through unchanged.
     */
    private void loadRooms(boolean pull, int flag, boolean cdnCache) {
        if (cdnCache) {
            getPresenter().loadChannelPage(channel, pull, flag, SourceInfo.SourceType.CDN_NEED_GET);
        } else {
            getPresenter().loadRoomsFromApi(channel, pull, flag);
        }
    }

    @Override
    public void onRoomNodesLoaded(int total, ArrayList<RoomNode> nodes, ArrayList<RoomNode> worldNodes) {
        if (recommendAdapter != null) {
            recommendAdapter.setRoomList(total, nodes, worldNodes);
        }
        showLastUpdate();
    }


    @Override
    public void onBannersLoaded(ArrayList<ChannelInfo> nodes) {
        if (recommendAdapter != null) {
            recommendAdapter.setAdData(nodes);
        }
    }

    @Override
    public void onLoadFinished() {

    }

    public void onRecommendLoaded(ArrayList<RoomNode> arrayList) {
        // Auto-entry into the first room happens only when the list is non-empty and the
        // autoInRoom value is 1. Writing 2 before opening the room keeps later loads from entering
        // again. The list must not be null.
        if (arrayList.size() > 0 && KKCommonApplication.getInstance().getIntExtra(BasicLibUtils.PrefKeys.autoInRoom) == 1) { //都有数据了，就自动进房间
            KKCommonApplication.getInstance().putIntExtra(BasicLibUtils.PrefKeys.autoInRoom, 2);
            onRecommendRoomClicked(arrayList.get(0), 0);
        }
        // The adapter still receives the list after an auto-entry.
        if (recommendAdapter != null) {
            recommendAdapter.setTrumpData(arrayList);
        }
        showLastUpdate();
    }

    @Override
    protected String getStatsName() {
        return recommendAdapter != null ? recommendAdapter.toUserIdsJson() : null;
    }
}
