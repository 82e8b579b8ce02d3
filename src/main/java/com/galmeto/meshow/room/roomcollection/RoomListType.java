/*
 * Turns a source key into one of several room-list sources and loads that source's rooms a page of
 * 20 at a time through TaskQueue requests. fromSource matches the key against URL prefixes, writes
 * the parsed key, channel id and mode into the chosen constant, and returns it. Enum constants are
 * single shared objects, so these fields hold whatever the last fromSource call wrote. loadRooms
 * then turns the static position into a page and sends that source's request. Most responses pass
 * through handleRoomResponse. It drops rooms that are not playing and reports the list through
 * onGotListFirst. When fewer than 15 rooms remain, it tops the list up with live rooms from a
 * default request and reports it again through onGotListSecond.
 */
package com.galmeto.meshow.room.roomcollection;

import android.text.TextUtils;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.req.GetFamilyRoomListReq;
import com.galmeto.meshow.room.sns.req.GetGiftPanelReq;
import com.galmeto.meshow.room.sns.req.GetRecommendFollowReq;
import com.galmeto.meshow.room.sns.req.GetRoomDetailReq;
import com.galmeto.meshow.room.sns.req.GetRoomMemberReq;
import com.galmeto.meshow.room.sns.req.GetRoomUserListReq;
import com.galmeto.meshow.room.sns.req.ConfigRequest;
import com.galmeto.meshow.room.sns.req.GiftListReq;
import com.galmeto.meshow.room.sns.req.KeyRequest;
import com.galmeto.meshow.room.sns.req.PagedRequest;
import com.galmeto.meshow.room.sns.req.PairRequest;
import com.galmeto.meshow.room.sns.req.RoomMessageReq;
import com.galmeto.meshow.room.sns.req.RoomSettingRequest;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum RoomListType {
    CHANNEL {
        @Override
        public void loadRooms(final RoomListCallback callback) {
            // position / 20 + 1 is a 1-based page number: position 45 gives page 3, and in the
            // generic branch below the decrement turns it back into page index 2, start 40.
            int offset = position / 20 + 1;

            // Channel 42 is filled by area. It uses the location's area and sex type when a
            // location is known, otherwise the stored area with order 0 if one was chosen. With
            // neither, no request is sent and the callback is never called.
            if(channelId == 42L ) {
                if (KKCommonApplication.getInstance().locationInfo != null) {
                    int sexType = KKCommonApplication.getInstance().locationInfo.getSexType();
                    requestChannelRooms(KKCommonApplication.getInstance().locationInfo.getAreaId(), sexType, callback, offset);
                } else if(AppSettings.getInstance().getAreaSelected()){
                    requestChannelRooms(AppSettings.getInstance().getAreaId(), 0, callback, offset);
                }
            } else if(channelId == 16L) {
                // Channel 16 shows only the default live room list.
                fillRoomList(callback, null);
            } else {
                // Keys containing "official" use SourceType.API; all others use
                // SourceType.CDN_HAVE.
                SourceInfo.SourceType sourceType = sourceKey != null && sourceKey.contains("official")?
                        SourceInfo.SourceType.API: SourceInfo.SourceType.CDN_HAVE;
                offset --;
                TaskQueue.getInstance().add(new GiftListReq(r -> handleRoomResponse(r, callback),
                        (int)channelId, sourceType, offset * 20, 20));
            }
        }
    },
    HOT{
        @Override
        public void loadRooms(final RoomListCallback callback) {
            // Only the exact hot-star key takes its rooms from ConfigRequest ranks. Those rooms
            // reach the callback only through onGotListSecond, since fillRoomList given a list
            // never calls onGotListFirst.
            if(sourceKey.equals(CommonUtil.buildChannelUrl("Hot", "star"))) {
                TaskQueue.getInstance().add(new ConfigRequest(r -> {
                    // A non-zero result falls back to the default source. A success with null
                    // giftRanks calls no callback.
                    if(r.getResultCode() == 0) {
                        if(r.giftRanks != null) {
                            List<GiftRankInfo> entries = r.giftRanks;
                            ArrayList<RoomNode> roomList = new ArrayList<>();
                            for(int i = 0; i < entries.size(); i++) {
                                roomList.add(entries.get(i).getRoomNode());
                            }
                            fillRoomList(callback, roomList);
                        }
                    } else {
                        fillRoomList(callback, null);
                    }
                }));
            } else {
                // (index - 1) * 20 equals (position / 20) * 20, the start of the page that holds
                // position.
                int index = (position / 20) + 1;
                TaskQueue.getInstance().add(new GetGiftPanelReq(r -> handleRoomResponse(r, callback), mode, SourceInfo.SourceType.API,
                        (index - 1) * 20 , 20));
            }
        }
    },
    RECOMEND {
        @Override
        public void loadRooms(final RoomListCallback callback) {
            int offset = position / 20 + 1;
            if(sourceKey.startsWith(CommonUtil.buildChannelUrl("Rec", "star"))) {
                fillRoomList(callback, null);
            } else {
                requestRecommendRooms(callback, offset);
            }
        }
    },
    HOME {
        @Override
        public void loadRooms(final RoomListCallback callback) {
            int offset = position / 20 + 1;
            if(sourceKey.startsWith(CommonUtil.buildChannelUrl(null, "Home.Floating.LiveDynamic"))) {
                // --offset turns the 1-based page back into a page index, so position 30 gives
                // page 2 and start 20. Keys matching neither prefix send nothing and never call
                // back.
                TaskQueue.getInstance().add(new PairRequest(r -> handleRoomResponse(r, callback), (--offset) * 20, 20));
            } else if(sourceKey.startsWith(CommonUtil.buildChannelUrl(null, "Home.Floating.FirstRecommend"))) {
                TaskQueue.getInstance().add(new PagedRequest(r -> handleRoomResponse(r, callback), (--offset) * 20, 20));
            }
        }
    },
    ME {
        @Override
        public void loadRooms(final RoomListCallback callback) {
            int offset = position / 20 + 1;
            // File.Follow is matched exactly and passes ME.channelId, which fromSource does not
            // set for this type, as the user id for GetRoomMemberReq.
            if(sourceKey.equals(CommonUtil.buildChannelUrl(null, "File.Follow"))) {
                requestFollowRooms(channelId, offset, callback);
            } else if(sourceKey.startsWith(CommonUtil.buildChannelUrl(null, "My.Follow"))) {
                // The user's own follow list is requested only when no login is needed; otherwise
                // nothing is sent.
                if(!AppSettings.getInstance().needsLogin()) {
                    requestFollowRooms(AppSettings.getInstance().getLoginUserId(), offset, callback);
                }
            } else if(sourceKey.startsWith(CommonUtil.buildChannelUrl(null,"My.RecFollow"))) {
                TaskQueue.getInstance().add(new GetRecommendFollowReq(20, new ResultCallback<RoomListParser>() {
                    @Override
                    public void onResult(RoomListParser r) throws Exception {
                        handleRoomResponse(r, callback);
                    }
                }));
            } else if (sourceKey.startsWith(CommonUtil.buildChannelUrl(null,"My.Manage"))) {
                TaskQueue.getInstance().add(new GetRoomDetailReq(offset, new ResultCallback<RoomListParser>() {
                    @Override
                    public void onResult(RoomListParser r) throws Exception {
                        handleRoomResponse(r, callback);
                    }
                }));
            } else if(sourceKey.startsWith(CommonUtil.buildChannelUrl(null,"My.History"))){
                // The history is a comma-separated id string, sent whole to KeyRequest. A null or
                // empty string, or one made only of commas such as ",", gives zero ids, because
                // String.split drops trailing empty strings, and then no request is made.
                String roomIds = AppSettings.getInstance().getHistoryKey();
                int count = 0;
                if (!TextUtils.isEmpty(roomIds)) {
                    String[] ids = roomIds.split(",");
                    if (ids != null) {
                        count = ids.length;
                    }
                }
                if (count > 0) {
                    TaskQueue.getInstance().add(new KeyRequest(roomIds, r -> handleRoomResponse(r, callback)));
                }
            }
        }

        // Sends the 1-based page number itself, not the start index that most other requests here
        // get.
        protected void requestFollowRooms(long requestUserId, int offset, final RoomListCallback callback) {
            TaskQueue.getInstance().add(new GetRoomMemberReq(requestUserId, offset, r -> handleRoomResponse(r, callback)));
        }
    },
    FAMILY{

        @Override
        public void loadRooms(RoomListCallback callback) {
            // Adding and subtracting 1 cancels out, so this is (position / 20) * 20: position 45
            // gives start 40.
            int offset = (position / 20 + 1 - 1) * 20;
            TaskQueue.getInstance().add(new GetFamilyRoomListReq(null, (int) channelId, offset, 20, r -> handleRoomResponse(r, callback)));
        }
    },
    PLAYTOGETHER {
        @Override
        public void loadRooms(final RoomListCallback callback) {
            int offset = position / 20 + 1;
            TaskQueue.getInstance().add(new GiftListReq(r -> handleRoomResponse(r, callback),
                    (int)channelId, SourceInfo.SourceType.API, (offset - 1) * 20 , 20));
        }
    },
    SPECIFY {
        @Override
        public void loadRooms(final RoomListCallback callback) {
            // Always requests the first 20 rooms of the parsed channel and mode; position is not
            // used.
            TaskQueue.getInstance().add(
                    new RoomSettingRequest(r -> handleRoomResponse(r, callback), (int)channelId, mode, false, 0, 20));
        }
    },
    DEFAULT {
        @Override
        public void loadRooms(RoomListCallback callback) {
            fillRoomList(callback, null);
        }
    };
    /**
     * Written by fromSource on the chosen constant and read by that constant's loadRooms, so
     * fromSource must run before loadRooms.
     */
    public String sourceKey;
    public long channelId;
    /**
     * Shared by every type; each paging loadRooms divides it by 20 to pick its page.
     */
    public static int position;
    public int mode;
    /**
     * A positive area id requests that area's rooms in the given order; zero or less falls back to
     * RoomMessageReq with an empty key. offset is a 1-based page.
     */
    private static void requestChannelRooms(int channelId, int orderType, RoomListCallback callback, int offset) {
        if(channelId > 0) {
            TaskQueue.getInstance().add(new GetRoomUserListReq(channelId, orderType, (offset - 1) * 20,
                    20, r -> handleRoomResponse(r, callback)));
        } else {
            TaskQueue.getInstance().add(new RoomMessageReq(r -> handleRoomResponse(r, callback), "", SourceInfo.SourceType.API, (offset - 1) * 20, 20));
        }
    }

    private static void requestRecommendRooms(RoomListCallback callback, int offset) {
        TaskQueue.getInstance().add(new PagedRequest(r -> handleRoomResponse(r, callback),
                (--offset) * 20, 20));
    }

    /**
     * The same list object is filtered in place and passed to onGotListFirst. If it has fewer
     * rooms than refillThreshold, it is later extended and passed to onGotListSecond.
     * RoomDataCollection stores it on the first call, so the top-up also changes its stored list.
     * A failed response or a null callback delivers nothing.
     */
    protected static void handleRoomResponse(RoomListParser r, RoomListCallback callback) {
        if(callback != null && r.isSuccess()) {
            ArrayList<RoomNode> nodes = r.getRooms();
            removeInvalidRooms(nodes);
            callback.onGotListFirst(nodes);

            if(nodes.size() < refillThreshold) {
                fillRoomList(callback, nodes);
            }
        }
    }

    // Tops up the given list with live rooms from the default source, or delivers those rooms as the first list.
    private static void fillRoomList(final RoomListCallback callback, final ArrayList<RoomNode> nodes) {
        // With a list, only rooms that have a non-zero playState and are not already present are
        // appended, stopping at 20, so a list of 12 gains at most 8 rooms. Without a list, the
        // fetched rooms go out unfiltered.
        TaskQueue.getInstance().add(new RoomSettingRequest(r -> {
            ArrayList<RoomNode> otherNodes = r.getRooms();
            Iterator<RoomNode> iterator = otherNodes.iterator();
            if(nodes != null) {
                for (; iterator.hasNext(); ) {
                    RoomNode node = iterator.next();
                    if (node.playState == 0
                            || nodes.contains(node)) {
                        continue;
                    }
                    nodes.add(node);
                    if (nodes.size() >= 20) {
                        break;
                    }
                }
                callback.onGotListSecond(nodes);
            } else {
                callback.onGotListFirst(otherNodes);
            }
        }, 0, 0, false, 0, 20));
    }

    /**
     * Removes through the iterator so the list can change while it is being looped over; rooms
     * with playState 0 or roomSource 12 are dropped.
     */
    protected static void removeInvalidRooms(ArrayList<RoomNode> nodes) {
        Iterator<RoomNode> iterator = nodes.iterator();
        for (; iterator.hasNext(); ) {
            RoomNode node = iterator.next();
            if(node.playState == 0) {
                iterator.remove();
                continue;
            }
            if(node.roomSource == 12) {
                iterator.remove();
            }
        }
    }

    public abstract void loadRooms(RoomListCallback callback);

    /**
     * Prefixes are tested in the order written and the first match wins. A key matching none, or a
     * Specify key that fails to parse, becomes DEFAULT.
     */
    public static RoomListType fromSource(String sourceKey) {
        AppLog.logDebug("hsw", RoomDataCollection.TAG + " from " + sourceKey);
        if(sourceKey.startsWith(CommonUtil.buildChannelUrl("Hot", null))) {
            RoomListType.HOT.mode = 1;
            RoomListType.HOT.sourceKey = sourceKey;
            return RoomListType.HOT;
        } else if(sourceKey.startsWith(CommonUtil.buildChannelUrl("Rec", null))) {
            RoomListType.RECOMEND.mode = 1;
            RoomListType.RECOMEND.sourceKey = sourceKey;
            return RECOMEND;
        } else if(sourceKey.startsWith(CommonUtil.buildChannelUrl("Specify", null))) {
            try {
                // Drops the Specify prefix and the one character after it; the rest is "id.mode"
                // or "id". For "7.2", channelId becomes 7 and mode 2. For "7", only channelId is
                // set, and mode keeps its earlier value.
                sourceKey = sourceKey.substring(CommonUtil.buildChannelUrl("Specify", null).length() + 1);

                int position = sourceKey.indexOf(".");
                if (position >= 0) {
                    RoomListType.SPECIFY.channelId = Long.parseLong(sourceKey.substring(0, position));
                    sourceKey = sourceKey.substring(position + 1);
                    RoomListType.SPECIFY.mode = Integer.parseInt(sourceKey);
                } else {
                    RoomListType.SPECIFY.channelId = Long.parseLong(sourceKey);
                }
                return RoomListType.SPECIFY;
            } catch(Exception e) {
                AppLog.logDebug("hsw", "not valid specify type=" + sourceKey);
            }
        } else if(sourceKey.startsWith(CommonUtil.getBaseUrl() + "Channel.")) {
            RoomListType.CHANNEL.sourceKey = sourceKey;
            // Takes the text after "Channel." up to the next dot, so "15.hot" gives channel 15. A
            // non-numeric id throws NumberFormatException out of this method, since it is not
            // caught here.
            String channelIdStr = sourceKey.substring((CommonUtil.getBaseUrl() + "Channel.").length());
            int position = channelIdStr.indexOf(".");
            if (position >= 0) {
                channelIdStr = channelIdStr.substring(0, position);
            }
            RoomListType.CHANNEL.channelId = Long.parseLong(channelIdStr);
            return RoomListType.CHANNEL;
        } else if(sourceKey.startsWith(CommonUtil.buildChannelUrl(null, "My"))) {
            RoomListType.ME.sourceKey= sourceKey;
            return RoomListType.ME;
        } else if(sourceKey.equals(CommonUtil.buildChannelUrl(null, "File.Follow"))) {
            RoomListType.ME.sourceKey = sourceKey;
            return RoomListType.ME;
        } else if(sourceKey.startsWith(CommonUtil.buildChannelUrl(null, "Family.FamilyHome"))) {
            RoomListType.FAMILY.sourceKey = sourceKey;
            return RoomListType.FAMILY;
        } else if(sourceKey.startsWith(CommonUtil.getBaseUrl() + "play_together")) {
            // The suffix is parsed into PLAYTOGETHER.channelId and PLAYTOGETHER is returned.
            RoomListType.PLAYTOGETHER.sourceKey = CommonUtil.getBaseUrl() + "play_together";
            // sourceKey now holds the bare prefix, so its length marks where the id starts: a key
            // ending in "play_together12" gives 12. A non-numeric suffix throws
            // NumberFormatException.
            String channelIdStr = sourceKey.substring(RoomListType.PLAYTOGETHER.sourceKey.length());
            RoomListType.PLAYTOGETHER.channelId = Long.parseLong(channelIdStr);
            return RoomListType.PLAYTOGETHER;
        }
        RoomListType.DEFAULT.sourceKey = sourceKey;
        return RoomListType.DEFAULT;
    }

    private static int refillThreshold = 15;
    private static int unusedLimit = 886;

    public interface RoomListCallback {
        void onGotListFirst(ArrayList<RoomNode> nodes);
        void onGotListSecond(ArrayList<RoomNode> nodes);
    }
}
