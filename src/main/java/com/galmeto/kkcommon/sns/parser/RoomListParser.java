/*
 * Parses a paged room list response into RoomNode objects plus paging totals, all exposed through
 * getters after parse. Values are read only when TagCode is 0, and pathPrefix is read before the
 * lists because JsonParser2 builds each node with it. rooms is appended to and never cleared, and
 * counters whose keys are missing keep their previous values, so an instance reused across pages
 * accumulates rooms.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomListParser extends ResponseParser {

    private final String TAG = "RoomParser";
    private final String roomListKey = "roomList";
    protected String pathPrefix;
    private final String fansListKey = "fansList";
    private final String pageTotalKey = "pageTotal";
    private final String pathPrefixKey = "pathPrefix";
    private final String roomTotalKey = "roomTotal";
    private final String recordCountKey = "recordCount";
    private final String titleNameKey = "titleName";
    public final String roomListIndexKey = "roomListIndex";
    public final String countKey = "count";
    private int roomListIndex;
    private ArrayList<RoomNode> rooms = new ArrayList<>();

    public int getRoomListIndex() {
        return roomListIndex;
    }

    public ArrayList<RoomNode> getRooms() {
        return rooms;
    }

    private int recordCount;
    private int pageTotal;
    private int roomTotal;
    private String titleName;
    private int count;

    public int getRecordCount() {
        return recordCount;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public int getRoomTotal() {
        return roomTotal;
    }

    public int getCount() {
        return count;
    }

    @Override
    public long parse(String jsonStr) {
        Logger.info(TAG, "jsonStr->" + jsonStr);
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String code = json.getString("TagCode");
                if (code != null) {
                    tagCode = Long.parseLong(code);
                }
                if (tagCode == 0) {
                    if (json.has(pathPrefixKey)) {
                        pathPrefix = json.getString(pathPrefixKey);
                    }
                    if (json.has(roomTotalKey)) {
                        roomTotal = json.getInt(roomTotalKey);
                    }
                    if (json.has(recordCountKey)) {
                        recordCount = json.getInt(recordCountKey);
                    }
                    // optString yields an empty string when titleName is absent, so unlike the
                    // fields above it is overwritten on every successful parse.
                    titleName = json.optString(titleNameKey);

                    if (json.has(roomListIndexKey)) {
                        roomListIndex = json.getInt(roomListIndexKey);
                    }

                    // roomList is used when it is non-empty; otherwise fansList supplies the
                    // nodes, so one response fills rooms from one key or the other, never both.
                    String s = getString(roomListKey);
                    if (!TextUtils.isEmpty(s)) {//  roomList不为空 
                        rooms.addAll(JsonParser2.parseRoomNodes(s, pathPrefix));
                    } else if (getString(fansListKey) != null) {
                        rooms.addAll(JsonParser2.parseRoomNodes(getString(fansListKey), pathPrefix));//  roomList为空
                    }

                    pageTotal = getInt(pageTotalKey);

                    // optInt yields 0 when count is absent.
                    count = json.optInt(countKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // -2 separates a parse failure from -1, which means TagCode was missing. Fields
            // assigned before the failure keep their new values.
            tagCode = -2;
        }
        return tagCode;
    }
}
