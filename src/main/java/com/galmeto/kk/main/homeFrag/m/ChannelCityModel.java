/*
 * Loads rooms for the city channel. It picks a city id, then requests either city profile rooms or
 * a nearby list, 40 per page, and sends both replies through handleResult. handleResult
 * accumulates the rooms in roomNodes, tags each room with the channel's enter-from URL and reports
 * to the ChannelCityFragment view.
 */
package com.galmeto.kk.main.homeFrag.m;

import com.galmeto.kk.main.homeFrag.channel.ChannelCityFragment;
import com.galmeto.kk.main.homeFrag.i.ChannelInterface;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.parser.NearByParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.ProfileParser;
import com.galmeto.meshow.room.sns.req.RoomMessageReq;
import com.galmeto.meshow.room.sns.req.RoomProfileReq;
import com.galmeto.meshow.room.struct.SourceInfo;

import java.util.ArrayList;

public class ChannelCityModel extends ChannelInterface.IModel<ChannelCityFragment> {
    private ArrayList<RoomNode> roomNodes;
    /**
     * Filled by getCityId as a side effect and sent with the city request.
     */
    private int locationCityId;

    @Override
    public void loadChannelPage(int channelId, boolean refresh, int page, SourceInfo.SourceType sourceType) {
        // getCityId also sets locationCityId, so it runs before the RoomProfileReq reads that
        // field. A positive id uses the city request; 0 or less falls back to the nearby request
        // with an empty string and CDN_HAVE.
        int cityId = getCityId();
        if (cityId > 0) {
            TaskQueue.getInstance().add(new RoomProfileReq(getContext(), new ResultCallback<ProfileParser>() {
                @Override
                public void onResult(ProfileParser parser) {
                    // Only the city path marks the refresh time.
                    getView().markRefreshTime();
                    handleResult(parser.getCode(), parser.rooms, parser.roomTotal, refresh, channelId);
                }
            }, cityId, locationCityId, page, 40));
        } else {
            TaskQueue.getInstance().add(new RoomMessageReq(new ResultCallback<NearByParser>() {
                @Override
                public void onResult(NearByParser parser) throws Exception {
                    handleResult(parser.getCode(), parser.getRooms(), parser.getRoomTotal(), refresh, channelId);
                }
            }, "", SourceInfo.SourceType.CDN_HAVE, page, 40));
        }
    }

    /**
     * A non-zero code ends the load. An empty batch with refresh false is reported as empty.
     * Otherwise, refresh false clears roomNodes before adding and refresh true appends: 40 rooms
     * followed by a refresh-true reply of 40 gives 80. The view receives the total, the whole
     * accumulated list and the new batch.
     */
    private void handleResult(long code, ArrayList<RoomNode> rooms, int total, boolean refresh, int channelId){
        if (code != 0) {
            getView().onLoadComplete(refresh);
        } else {
            if (!refresh && (rooms == null || rooms.size() == 0)) {
                getView().onLoadEmpty();
            } else {
                getView().onLoadDone(refresh);
                if (null == roomNodes) {
                    roomNodes = new ArrayList<>();
                }
                if (!refresh) {
                    roomNodes.clear();
                }
                if (rooms != null) {
                    roomNodes.addAll(rooms);
                }

                String from = CommonUtil.buildChannelUrl(channelId + "", null);
                // enterFrom is rewritten on every accumulated room, old and new alike.
                for(int i=0; i<roomNodes.size(); i++)
                {
                    RoomNode roomNode = roomNodes.get(i);
                    roomNode.enterFrom = from;
                }
                getView().onRoomNodesLoaded(total, roomNodes, rooms);
            }
        }
    }


    @Override
    public void loadChannel(int channelId, boolean loadMore) {

    }

    // 已选择城市时用所选城市ID, 否则用定位信息中的城市ID
    private int getCityId() {
        int cityId = 0;
        if (KKCommonApplication.getInstance().locationInfo != null) {
            locationCityId = KKCommonApplication.getInstance().locationInfo.getLocationCityId();
            cityId = KKCommonApplication.getInstance().locationInfo.getCityId();
        }
        // A selected area overrides the location city. For example, location city 10 with area 20
        // selected gives 20, while locationCityId stays 10. With no location info and no area
        // selected, the result is 0.
        cityId = AppSettings.getInstance().getAreaSelected() ? AppSettings.getInstance().getAreaId() : cityId;
        return cityId;
    }

}
