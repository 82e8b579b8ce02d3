/*
 * Loads data for catalogue channels. loadChannel fetches banners, loadCatalogueRooms fetches
 * sub-catalogues, and loadChannelPage fetches 40 rooms per page. Channel -1286 reads episode tags
 * instead of rooms and turns each tag into a RoomNode marked isEpisode, so both kinds travel
 * through the same roomNodes list and onRoomNodesLoaded call. roomNodes is kept across requests
 * and handed to ChannelCatalogueFragment as the same object each time.
 */
package com.galmeto.kk.main.homeFrag.m;

import com.galmeto.kk.main.homeFrag.channel.ChannelCatalogueFragment;
import com.galmeto.kk.main.homeFrag.i.ChannelWithCatalogueInterface;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.sns.httpparser.EpisodeSortParser;
import com.galmeto.meshow.room.sns.req.BannerRequest;
import com.galmeto.meshow.room.sns.req.CatalogueRoomsRequest;
import com.galmeto.meshow.room.sns.req.CategoryRequest;
import com.galmeto.meshow.room.sns.req.GiftListReq;
import com.galmeto.meshow.room.struct.SourceInfo;
import com.galmeto.meshow.struct.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelWithCatalogueModel extends ChannelWithCatalogueInterface.IModel<ChannelCatalogueFragment>{
    private ArrayList<RoomNode> roomNodes;
    @Override
    public void loadChannelPage(int channelId, boolean refresh, int page, SourceInfo.SourceType sourceType) {
        requestRooms(channelId, refresh, page, sourceType);
    }

    @Override
    public void loadChannel(int channelId, boolean refresh) {
        // Uses the same banner handling as ChannelModel: on success the view gets the list, or an
        // empty list in place of a null or empty one, and on failure it gets onLoadFinished.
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
        }, channelId, refresh));
    }

    public void loadCatalogueRooms(int channelId) {
       // Sub-catalogues reach the view only on success; a failed request leaves the view without a
       // reply.
       TaskQueue.getInstance().add(new CategoryRequest(resultCallback -> {
           if(resultCallback.isSuccess()){
               getView().setSubCatalogues(resultCallback.cataList);
           }
       }, channelId));
    }

    private void requestRooms(int channelId, boolean refresh, int page, SourceInfo.SourceType sourceType){

        // Channel -1286 uses CatalogueRoomsRequest with 5, the page and a size of 40. This branch
        // does not mark the refresh time, and its total comes from getCount.
        if (channelId == -1286) {
            TaskQueue.getInstance().add(new CatalogueRoomsRequest(5, page, 40, new ResultCallback<EpisodeSortParser>() {
                @Override
                public void onResult(EpisodeSortParser parser) {
                    if (parser.getCode() != 0l) {
                        getView().onLoadComplete(refresh);
                    } else {
                        // With refresh false, an empty or null tag list is reported as empty. With
                        // refresh true, an empty reply still reaches onLoadDone.
                        if (!refresh && (parser.getPreviewActs() == null || parser.getPreviewActs().size() == 0)) {
                            getView().onLoadEmpty();
                        } else {
                            getView().onLoadDone(refresh);
                            if (null == roomNodes) {
                                roomNodes = new ArrayList<>();
                            }
                            // refresh false clears the held list before adding, and refresh true
                            // appends the new tags after the rooms already held.
                            if (!refresh) {
                                roomNodes.clear();
                            }

                            List<TagInfo> currentEpisodeTag = parser.getPreviewActs();
                            ArrayList<RoomNode> catalogueTags = new ArrayList<>();
                            if (currentEpisodeTag != null) {
                                for (TagInfo tag : currentEpisodeTag) {
                                    // Each tag becomes one RoomNode: its color goes to
                                    // roomThumb_small, its text to roomName and its code to
                                    // cataId. isEpisode set to true tells these nodes apart from
                                    // ordinary rooms.
                                    RoomNode roomNode = new RoomNode();
                                    roomNode.roomThumb_small = tag.color;
                                    roomNode.roomName = tag.text;
                                    roomNode.cataId = tag.code;
                                    roomNode.isEpisode = true;
                                    catalogueTags.add(roomNode);
                                }
                            }
                            roomNodes.addAll(catalogueTags);

                            String from = CommonUtil.buildChannelUrl(channelId + "", null);
                            for (int i = 0; i < roomNodes.size(); i++) {
                                RoomNode roomNode = roomNodes.get(i);
                                roomNode.enterFrom = from;
                            }

                            int roomTotal = parser.getCount();
                            // The cache is set only on page 0.
                            if (page == 0)
                                RoomNodeCache.getInstance().setRoomNodes(roomNodes);
                            // The converted tags, not raw parser data, are passed as the new
                            // batch.
                            getView().onRoomNodesLoaded(roomTotal, roomNodes, catalogueTags);
                        }
                    }
                }
            }));
        } else {
            ResultCallback callback;
            callback = new ResultCallback<RoomListParser>() {
                @Override
                public void onResult(RoomListParser parser) {
                    // The ordinary-room branch mirrors ChannelModel: it marks the refresh time,
                    // ends on a non-zero code, treats an empty first load as empty, and otherwise
                    // clears or appends and then tags every accumulated room.
                    getView().markRefreshTime();
                    if (parser.getCode() != 0l) {
                        getView().onLoadComplete(refresh);
                    } else {
                        if (!refresh && (parser.getRooms() == null || parser.getRooms().size() == 0)) {
                            getView().onLoadEmpty();
                        } else {
                            getView().onLoadDone(refresh);
                            if (null == roomNodes) {
                                roomNodes = new ArrayList<>();
                            }
                            if (!refresh) {
                                roomNodes.clear();
                            }
                            if (parser.getRooms() != null) {
                                roomNodes.addAll(parser.getRooms());
                            }

                            String from = CommonUtil.buildChannelUrl(channelId + "", null);
                            for (int i = 0; i < roomNodes.size(); i++) {
                                RoomNode roomNode = roomNodes.get(i);
                                roomNode.enterFrom = from;
                            }

                            int roomTotal = parser.getRoomTotal();
                            if (page == 0)
                                RoomNodeCache.getInstance().setRoomNodes(roomNodes);
                            getView().onRoomNodesLoaded(roomTotal, roomNodes, parser.getRooms());
                        }
                    }
                }
            };

            // Unlike ChannelModel, this request is built without a Context; the page size is also
            // 40.
            TaskQueue.getInstance().add(new GiftListReq(callback, channelId, sourceType, page,  40));
        }

    }
}
