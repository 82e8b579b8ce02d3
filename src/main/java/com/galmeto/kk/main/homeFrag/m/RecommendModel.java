/*
 * Loads the recommend channel's room pages, banners and followed rooms; both paged loaders go
 * through handleRoomResult. roomNodes is shared by the paged loads and loadFollowing. lastCursor
 * carries the list index from one successful response into the next page request, so pages must be
 * requested in order. Page 0 results are also placed in RoomNodeCache.
 */
package com.galmeto.kk.main.homeFrag.m;

import com.galmeto.kk.main.homeFrag.channel.RecommendFragment;
import com.galmeto.kk.main.homeFrag.i.RecommendInterface;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.sns.req.BannerRequest;
import com.galmeto.meshow.room.sns.req.FlagRequest;
import com.galmeto.meshow.room.sns.req.MultiValueRequest;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;

public class RecommendModel extends RecommendInterface.IModel<RecommendFragment> {
    private static final String TAG = RecommendModel.class.getSimpleName();

    private ArrayList<RoomNode> roomNodes;

    /**
     * Index returned with the last successful page; it is sent with every later page, while page 0
     * sends -1.
     */
    private int lastCursor;

    @Override
    public void loadChannelPage(int catId, boolean isRefreshing, int pageCount, SourceInfo.SourceType sourceType) {
        ResultCallback<RoomListParser> roomListParserResultCallback = new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser result) {
                handleRoomResult(result, catId, isRefreshing, pageCount);
            }
        };

        // The final flag is true for any source other than API.
        MultiValueRequest request = new MultiValueRequest(getContext(),
                roomListParserResultCallback, pageCount, 40, 1, pageCount > 0 ? lastCursor : -1,
                sourceType != SourceInfo.SourceType.API);
        TaskQueue.getInstance().add(request);
    }

    public void loadRoomsFromApi(int catId, boolean isRefreshing, int pageCount) {
        // Same paging as loadChannelPage, but passes 0 where loadChannelPage passes 1 and omits the source
        // flag.
        MultiValueRequest request = new MultiValueRequest(getContext(), new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser result) throws Exception{
                handleRoomResult(result,catId,isRefreshing,pageCount);
            }
        }, pageCount, 40, 0, pageCount > 0 ? lastCursor : -1);
        TaskQueue.getInstance().add(request);
    }

    /**
     * A non-zero code ends loading, an empty start-over result calls onLoadEmpty, and null rooms
     * while appending end loading. An empty but non-null list while appending still goes through.
     */
    private void handleRoomResult(RoomListParser result, int catId, boolean isRefreshing, int pageCount){
        getView().markRefreshTime();
        if (result.getCode() != 0) {
            getView().onLoadComplete(isRefreshing);
            return;
        }

        if (!isRefreshing && (result.getRooms() == null || result.getRooms().size() == 0)) {
            getView().onLoadEmpty();
            return;
        }
        if (result.getRooms() == null) {
            getView().onLoadComplete(isRefreshing);
            return;
        }

        getView().onLoadDone(isRefreshing);

        if (roomNodes == null) {
            roomNodes = new ArrayList<>();
        }
        // isRefreshing false starts the list over; true appends to what earlier pages loaded.
        if (!isRefreshing) {
            roomNodes.clear();
        }
        roomNodes.addAll(result.getRooms());
        // The category id becomes the enterFrom path on every accumulated node.
        String prefix = CommonUtil.buildChannelUrl("" + catId, null);
        for (int i = 0; i < roomNodes.size(); i++) {
            roomNodes.get(i).enterFrom = prefix;
        }

        int total = result.getRoomTotal();
        if (pageCount == 0) {
            RoomNodeCache.getInstance().setRoomNodes(roomNodes);
        }
        getView().onRoomNodesLoaded(total, roomNodes, result.getRooms());
        // The cursor changes only here, after a successful non-null result, so a failed page is
        // requested again with the previous cursor.
        lastCursor = result.getRoomListIndex();
    }

    @Override
    public void loadChannel(int catId, boolean isRefreshing) {
        loadBanners(isRefreshing);
    }

    private void loadBanners(boolean isRefreshing) {
        TaskQueue.getInstance().add(new BannerRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser result) {
                if (result.getCode() == 0) {
                    ArrayList<ChannelInfo> bannerList = result.bannerList;
                    // A null or empty banner list reaches the view as an empty list; a failed
                    // request calls onLoadFinished instead.
                    if (bannerList != null && bannerList.size() > 0) {
                        getView().onBannersLoaded(bannerList);
                    } else {
                        getView().onBannersLoaded(new ArrayList<ChannelInfo>());
                    }
                } else {
                    getView().onLoadFinished();
                }
            }
        }, BannerRequest.TYPE_RECOMMEND, isRefreshing));
    }

    /**
     * Appends followed rooms to the shared roomNodes without clearing it, rewrites enterFrom on
     * every node, and shows only this response's rooms. An unsuccessful result only marks the
     * refresh time.
     */
    public void loadFollowing(int catId, boolean isRefreshing) {
        TaskQueue.getInstance().add(new FlagRequest(new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser result) throws Exception{
                getView().markRefreshTime();
                if (result.isSuccess()) {
                    if (roomNodes == null) {
                        roomNodes = new ArrayList<>();
                    }
                roomNodes.addAll(result.getRooms());
                String prefix = CommonUtil.buildChannelUrl("" + catId, null);
                for (int i = 0; i < roomNodes.size(); i++) {
                    RoomNode node = roomNodes.get(i);
                    node.enterFrom = prefix;
                }
                getView().onRecommendLoaded(result.getRooms());
            }
        }
        }, isRefreshing));
    }

}
