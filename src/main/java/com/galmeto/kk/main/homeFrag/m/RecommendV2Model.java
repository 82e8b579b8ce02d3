/*
 * Loads the rooms, official rooms, banner rooms, ad slot and banners that HotListFragment shows.
 * loadRecommendData pages through the main list like the other models. It also keeps cachedRooms,
 * a copy of the list built by the last start-over load, which is handed to the view on the next
 * start-over load. loadOfficialRooms tries up to three category ids in turn, collecting live rooms
 * until four are found or the ids run out, and filterRooms prunes that collection after each
 * response.
 */
package com.galmeto.kk.main.homeFrag.m;

import android.content.Context;
import android.view.View;

import com.galmeto.kk.main.ClickReporter;
import com.galmeto.kk.main.homeFrag.channel.HotListFragment;
import com.galmeto.kk.main.homeFrag.i.RecommendV2Interface;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.sns.req.BannerRequest;
import com.galmeto.meshow.room.sns.req.GiftListReq;
import com.galmeto.meshow.room.sns.req.PagedRequest;
import com.galmeto.meshow.room.sns.req.StarRankRoomReq;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class RecommendV2Model extends RecommendV2Interface.IModel<HotListFragment> {
    private ArrayList<RoomNode> roomNodes;
    /**
     * Rooms gathered across official-room attempts; loadOfficialRooms resets it.
     */
    private ArrayList<RoomNode> officialRooms;
    /**
     * Copy of roomNodes after the last start-over load that had rooms; null until one arrives.
     */
    private ArrayList<RoomNode> cachedRooms;
    private int emptyRetryCount;
    private ClickReporter pickHelper;

    @Override
    public void loadRecommendData(boolean isRefresh, int page, boolean firstCdnCached) {
        ResultCallback<RoomListParser> roomListParserResultCallback = new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser result) {
                getView().markRefreshTime();
                if (result.getCode() != 0) {
                    getView().onLoadComplete(isRefresh);
                    return;
                }

                if (!isRefresh && (result.getRooms() == null || result.getRooms().size() == 0)) {
                    getView().onLoadEmpty();
                    return;
                }

                getView().onLoadDone(isRefresh);
                if (result.getRooms() != null && result.getRooms().size() != 0) {
                    emptyRetryCount = 0;
                } else {
                    // Same limit as the hot tab: two empty appending responses in a row still go
                    // through, and the third stops here.
                    if (emptyRetryCount < 2) {
                        emptyRetryCount++;
                    } else {
                        return;
                    }
                }

                if (roomNodes == null) {
                    roomNodes = new ArrayList<>();
                }
                if (!isRefresh) {
                    roomNodes.clear();
                }
                if (result.getRooms() != null) {
                    roomNodes.addAll(result.getRooms());
                }
                // 添加外部跳转到当前直播间的路径标识

                String prefix = CommonUtil.buildChannelUrl("16", null);
                for (int i = 0; i < roomNodes.size(); i++) {
                    RoomNode node = roomNodes.get(i);
                    // A recommendAttribute of 3 makes the path prefix + ".3"; zero or less leaves
                    // the prefix unchanged.
                    node.enterFrom = prefix + (node.recommendAttribute > 0 ?
                            "." + node.recommendAttribute : "");
                }

                int total = result.getRoomTotal();
                if (page == 0) {
                    RoomNodeCache.getInstance().setRoomNodes(roomNodes);
                }
                // When starting over, the view gets the previous snapshot, since cachedRooms is
                // replaced only after this call; when appending, it gets this response's rooms
                // instead.
                getView().updateRooms(total, page, roomNodes,
                        result.getRooms(), isRefresh ? result.getRooms() : cachedRooms);
                if (!isRefresh && !roomNodes.isEmpty()) {
                    if (cachedRooms == null) {
                        cachedRooms = new ArrayList<>();
                    } else {
                        cachedRooms.clear();
                    }
                    cachedRooms.addAll(roomNodes);
                }
            }
        };
        // Requests 40 rooms for the page, passing firstCdnCached through to the request.
        PagedRequest request = new PagedRequest(getContext(),
                roomListParserResultCallback, page, 40, firstCdnCached);
        TaskQueue.getInstance().add(request);
    }


    /**
     * Clears earlier results so each call collects from scratch, then starts at attempt 1.
     */
    public void loadOfficialRooms(boolean firstCdnCached) {
        if (officialRooms == null) {
            officialRooms = new ArrayList<>();
        } else {
            officialRooms.clear();
        }
        loadOfficialPage(firstCdnCached, 1);
    }

    /**
     * retryCount picks the category: 1 uses 1551, 2 uses 1556 and 3 uses 421. Any higher count
     * ends the chain, and the list is delivered only if it holds at least 3 rooms.
     */
    private void loadOfficialPage(boolean firstCdnCached, int retryCount) {
        int officialRoomCatId = 1551;
        if (retryCount == 2) {
            officialRoomCatId = 1556;
        } else if (retryCount == 3) {
            officialRoomCatId = 421;
        } else if (retryCount > 3) {
            if (officialRooms.size() >= 3) {
                getView().appendRooms(officialRooms);
            }
            return;
        }
        // Copied into a variable that is never reassigned so the lambda may capture it, since
        // officialRoomCatId is reassigned above.
        int catId = officialRoomCatId;
        GiftListReq request = new GiftListReq(getContext(), result -> {
            if (result.isSuccess()) {
                if (result.getRooms() != null && !result.getRooms().isEmpty()) {
                    String prefix = CommonUtil.buildChannelUrl(String.valueOf(catId), "official");
                    for (RoomNode node : result.getRooms()) {
                        node.enterFrom = prefix + (node.recommendAttribute > 0 ?
                                "." + node.recommendAttribute : "");
                        // Rooms already collected by an earlier attempt, as judged by equals, are
                        // not added again.
                        if (!officialRooms.contains(node)) {
                            officialRooms.add(node);
                        }
                    }
                }
                // If attempt 1 leaves 2 rooms and attempt 2 adds 1, size 3 is below 4, so attempt
                // 3 runs. If that adds nothing, attempt 4 finds 3 rooms and delivers them. An
                // unsuccessful response ends the chain with nothing delivered.
                filterRooms(officialRooms);
                if (officialRooms.size() >= 4) {
                    getView().appendRooms(officialRooms);
                } else {
                    loadOfficialPage(firstCdnCached, retryCount + 1);
                }
            }
        }, officialRoomCatId,
                firstCdnCached ? SourceInfo.SourceType.CDN_NEED_GET : SourceInfo.SourceType.API, 0, 4);
        TaskQueue.getInstance().add(request);

    }

    /**
     * Removes rooms whose playState is 0 or whose roomSource is 12 through the iterator, which
     * avoids ConcurrentModificationException.
     */
    protected void filterRooms(ArrayList<RoomNode> rooms) {
        Iterator<RoomNode> iterator = rooms.iterator();

        while (iterator.hasNext()) {
            RoomNode room = iterator.next();
            if (room.playState == 0) {
                iterator.remove();
            } else if (room.roomSource == 12) {
                iterator.remove();
            }
        }
    }

    /**
     * Shows the returned rooms only on success; a failure gives the view no call.
     */
    public void loadBannerRooms() {
        StarRankRoomReq request = new StarRankRoomReq(getContext(),
                12, 0, 3, false, result -> {
            if (result.isSuccess()) {
                getView().showRooms(result.getRooms());
            }
        });
        TaskQueue.getInstance().add(request);
    }


    /**
     * The ClickReporter is created once with the first context given; isNoCached picks whether the
     * ad is added into the passed view or handed over alone.
     */
    public void showMenu(Context context, View view, boolean isNoCached) {
        if (pickHelper == null) {
            pickHelper = new ClickReporter(context);
        }
        pickHelper.loadAd(1, ad -> {
            if (isNoCached) {
                getView().addRecommendRoomView(view, ad);
            } else {
                getView().addRecommendRoom(ad);
            }
        });
    }

    public void loadBanners(boolean isNoCached) {
        TaskQueue.getInstance().add(new BannerRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser result) {
                // A null or empty banner list reaches the view as an empty list; a failed request
                // calls initPresenter instead.
                if (result.getCode() == 0) {
                    ArrayList<ChannelInfo> bannerList = result.bannerList;
                    if (bannerList != null && bannerList.size() > 0) {
                        getView().showCatalogueList(bannerList);
                    } else {
                        getView().showCatalogueList(new ArrayList<ChannelInfo>());
                    }
                } else {
                    getView().initPresenter();
                }
            }
        }, BannerRequest.TYPE_RECOMMEND, isNoCached));
    }

}
