/*
 * Loads the followed rooms page by page. Each reply is filtered by removeInvalidRooms before any
 * emptiness check, then accumulated in roomNodes. Only the new batch is tagged with the follow
 * enter-from URL. The view gets the page total, the page number, the whole list and the new batch
 * through onRoomNodesPaged.
 */
package com.galmeto.kk.main.homeFrag.m;

import com.galmeto.kk.http.GetItemRequest;
import com.galmeto.kk.main.homeFrag.channel.FollowFragment;
import com.galmeto.kk.main.homeFrag.i.ChannelInterface;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class FollowModel extends ChannelInterface.IModel<FollowFragment> {
    private ArrayList<RoomNode> roomNodes;

    @Override
    public void loadChannelPage(int chanelId, boolean loadMore, int page, SourceInfo.SourceType roomSource) {
        requestFollowRooms(chanelId, loadMore, page, roomSource);
    }

    @Override
    public void loadChannel(int chanelId, boolean loadMore) {
    }

    /**
     * The request sends only the page; channelId and roomSource are not used in it.
     */
    private void requestFollowRooms(int channelId, final boolean loadMore, final int page, SourceInfo.SourceType roomSource) {
        ResultCallback<RoomListParser> callback = new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser parser) {
                // The refresh time is marked for every reply, including failed ones.
                getView().markRefreshTime();
                if (parser.getCode() != 0l) {
                    getView().onLoadComplete(loadMore);
                } else {

                    if (parser.getRooms() != null) {
                        // Filtering is applied to the list getRooms returns, and this happens
                        // before that list is checked for emptiness.
                        removeInvalidRooms(parser.getRooms());
                    }

                    if (!loadMore && (parser.getRooms() == null || parser.getRooms().size() == 0)) {
                        getView().onLoadEmpty();
                    } else {
                        getView().onLoadDone(loadMore);
                        if (null == roomNodes) {
                            roomNodes = new ArrayList<>();
                        }
                        // loadMore false starts the list over, and loadMore true appends the
                        // filtered page.
                        if (!loadMore) {
                            roomNodes.clear();
                        }
                        if (parser.getRooms() != null) {
                            roomNodes.addAll(parser.getRooms());

                            // Unlike the channel models, only rooms from this reply get the
                            // enter-from URL; rooms held from earlier pages keep theirs.
                            String from = CommonUtil.buildChannelUrl(null, "File.Follow");
                            for (int i=0; i<parser.getRooms().size(); i++)
                            {
                                RoomNode item = parser.getRooms().get(i);
                                item.enterFrom = from;
                            }
                        }
                        // The cache is filled only on page 1, the first page for this request.
                        if(page == 1)
                            RoomNodeCache.getInstance().setRoomNodes(roomNodes);
                        // The parser's page total is passed so the view can tell whether more
                        // pages remain.
                        getView().onRoomNodesPaged(parser.getPageTotal(), page, roomNodes, parser.getRooms());
                    }
                }
            }
        };

        TaskQueue.getInstance().add(new GetItemRequest(getContext(), page, callback));
    }

    // 过滤未开播的房间和 roomSource 为 12 的房间
    protected void removeInvalidRooms(ArrayList<RoomNode> rooms) {
        // An explicit Iterator is used because its remove deletes entries from the list passed in,
        // in place, during the loop. For example, five rooms, two with playState 0 and one with
        // roomSource 12, leave two.
        for (Iterator<RoomNode> it = rooms.iterator(); it.hasNext(); ) {
            RoomNode node = it.next();
            if (node.playState == 0) {
                it.remove();
            } else if (node.roomSource == 12) {
                it.remove();
            }
        }
    }

}
