/*
 * Parses a page of nearby rooms into its own list, path prefix and total, which the overridden
 * getters return instead of RoomListParser's. On TagCode 0 it stores the prefix, room total and IP
 * city id, then parses rooms from actorNearby, or from fansList when actorNearby is empty.
 * getPageTotal derives the page count from the total and the page size given to the constructor.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class NearByParser extends RoomListParser {
    private final String tag = "NearByParser";
    private final String actorNearbyKey = "actorNearby";
    private final String fansListKey = "fansList";
    private final String pathPrefixKey = "pathPrefix";

    private final String totalKey = "total";
    private final String cityIdKey = "cityId";

    private ArrayList<RoomNode> nearbyRooms;
    private int total;
    /**
     * Zero or negative sizes fall back to 20 when pages are counted; for example, a total of 40
     * with size 0 gives 2 pages.
     */
    private int pageSize = 20;

    protected String nearbyPathPrefix;

    public NearByParser(int pageSize) {
        this.pageSize = pageSize;
        // Rooms append across parse calls on the same instance.
        nearbyRooms = new ArrayList<RoomNode>();
    }

    @Override
    public ArrayList<RoomNode> getRooms() {
        return nearbyRooms;
    }

    public ArrayList<RoomNode> getRoomList() {
        return getRooms();
    }

    /**
     * Rounds up, so a total of 45 with pageSize 20 gives 3 pages.
     */
    @Override
    public int getPageTotal() {
        return (total + (pageSize > 0 ? pageSize : 20) - 1) / (pageSize > 0 ? pageSize : 20);
    }

    @Override
    public String getPathPrefix() {
        return nearbyPathPrefix;
    }

    /**
     * 返回总房间数
     */
    @Override
    public int getRoomTotal() {
        return total;
    }

    @Override
    public long parse(String jsonString) {
        Logger.info(tag, "jsonStr->" + jsonString);
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String errorString = json.getString("TagCode");
                if (errorString != null)
                    code = Long.parseLong(errorString);

                if (code == 0) {
                    if (json.has(pathPrefixKey))
                        nearbyPathPrefix = json.getString(pathPrefixKey);
                    if (json.has(totalKey))
                        total = json.getInt(totalKey);
                    // A missing cityId is stored as 0.
                    int cityId = json.optInt(cityIdKey);
                    CommonSetting.getInstance().setIpCityId(cityId);
                    String actorNearbyString = getString(actorNearbyKey);
                    if (!TextUtils.isEmpty(actorNearbyString)) {
                        // The same prefix is passed for both sources, so room paths are built the
                        // same way whichever list is used.
                        nearbyRooms.addAll(JsonParser2.parseRoomNodes(actorNearbyString, nearbyPathPrefix));
                    } else if (!TextUtils.isEmpty(getString(fansListKey))) {
                        nearbyRooms.addAll(JsonParser2.parseRoomNodes(getString(fansListKey), nearbyPathPrefix));
                    }
                }
            }

        } catch (Exception e) {
            // Any exception returns -1, but a prefix, total or city id set before the exception
            // keeps its value.
            e.printStackTrace();
            code = -1;
        }
        return code;
    }


}
