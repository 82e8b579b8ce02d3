/*
 * Loads data for ordinary channels. loadChannel fetches a banner or catalogue list, and
 * loadChannelPage fetches a page of 40 rooms. Room replies accumulate in roomNodes, which lasts
 * across requests and is handed to ChannelFragment as the same list object every time. Banner
 * replies always reach the view, either as a non-null list or as onLoadFinished on error.
 */
package com.galmeto.kk.main.homeFrag.m;

import com.galmeto.kk.main.homeFrag.channel.ChannelFragment;
import com.galmeto.kk.main.homeFrag.i.ChannelInterface;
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
import com.galmeto.meshow.room.sns.req.TypedRequest;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;

public class ChannelModel extends ChannelInterface.IModel<ChannelFragment> {
    private ArrayList<RoomNode> roomNodes;

    @Override
    public void loadChannelPage(int chanelId, boolean loadMore, int page, SourceInfo.SourceType roomSource) {
        requestChannelRooms(chanelId, loadMore, page, roomSource);
    }

    @Override
    public void loadChannel(int chanelId, boolean loadMore) {
        // Channel 651 takes the catalogue request with the default type and mode, ignoring
        // loadMore. Every other id requests its own banner list and passes loadMore through.
        switch (chanelId) {
            case 651:
                requestCatalogue();
                break;
            default:
                requestChannelList(chanelId, loadMore);
        }

    }

    private void requestChannelRooms(final int channelId, final boolean loadMore, final int page, SourceInfo.SourceType roomSource) {
        ResultCallback callback;

        callback = new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser parser) {
                getView().markRefreshTime();
                // The refresh time is marked for every reply. A non-zero code ends the load and
                // leaves roomNodes untouched.
                if (parser.getCode() != 0l) {
                    getView().onLoadComplete(loadMore);
                } else {
                    // Only a first load, with loadMore false and no rooms, counts as empty. An
                    // empty later page still goes through onLoadDone and reports the unchanged
                    // list again.
                    if (!loadMore && (parser.getRooms() == null || parser.getRooms().size() == 0)) {
                        getView().onLoadEmpty();
                    } else {
                        getView().onLoadDone(loadMore);
                        if (null == roomNodes) {
                            roomNodes = new ArrayList<>();
                        }
                        // loadMore false starts over, so a first page of 40 replaces whatever was
                        // held; loadMore true appends, so a second page of 40 makes 80.
                        if (!loadMore) {
                            roomNodes.clear();
                        }
                        if (parser.getRooms() != null) {
                            roomNodes.addAll(parser.getRooms());
                        }

                        String from = CommonUtil.buildChannelUrl(channelId + "", null);
                        // Every accumulated room, not just the new ones, gets the channel's
                        // enter-from URL.
                        for(int i=0; i<roomNodes.size(); i++)
                        {
                            RoomNode roomNode = roomNodes.get(i);
                            roomNode.enterFrom = from;
                        }

                        int roomTotal = parser.getRoomTotal();
                        // The shared RoomNodeCache is filled only when page is 0, so later pages
                        // leave it as it was.
                        if(page == 0)
                            RoomNodeCache.getInstance().setRoomNodes(roomNodes);
                        getView().onRoomNodesLoaded(roomTotal, roomNodes, parser.getRooms());
                    }
                }
            }
        };

        TaskQueue.getInstance().add(new GiftListReq(getContext(), callback, channelId, roomSource, page, 40));
    }

    private void requestCatalogue() {
        TaskQueue.getInstance().add(new TypedRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser parser) {
                if (parser.getCode() == 0) {
                    ArrayList<ChannelInfo> channels = parser.bannerList;
                    // A null or empty bannerList becomes a new empty list, so on success the view
                    // never receives null.
                    if (channels != null && channels.size() > 0) {
                        getView().onBannersLoaded(channels);
                    } else {
                        getView().onBannersLoaded(new ArrayList<ChannelInfo>());
                    }
                } else {
                    // On a non-zero code, onBannersLoaded is skipped and only onLoadFinished is
                    // signalled.
                    getView().onLoadFinished();
                }
            }
        }, TypedRequest.DEFAULT_TYPE, TypedRequest.DEFAULT_MODE));

    }

    private void requestChannelList(int chanelId, boolean loadMore) {
        TaskQueue.getInstance().add(new BannerRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser parser) {
                if (parser.getCode() == 0) {
                    ArrayList<ChannelInfo> channels = parser.bannerList;
                    if (channels != null && channels.size() > 0) {
                        getView().onBannersLoaded(channels);
                    } else {
                        getView().onBannersLoaded(new ArrayList<ChannelInfo>());
                    }
                } else {
                    getView().onLoadFinished();
                }
            }
        }, chanelId, loadMore));
    }
}
