/*
 * Reads a room's live-stream details: room id, live type, a single media address and up to three
 * level-keyed addresses in a map.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveAddressParser extends BaseJsonParser
{
    private long roomId;
    private int liveType;
    private String mediaAddress;
    private Map<String, String> addressMap;

    public LiveAddressParser(JSONObject json)
    {
        super(json);
        // Created here, so getAddressMap never returns null, even before parse or after a failed
        // one.
        addressMap = new HashMap<>();
    }

    public void parse()
    {
        try
        {
            if (json.has("roomId"))
                roomId = json.getLong("roomId");

            if (json.has("liveType"))
                liveType = json.getInt("liveType");

            if (json.has("mediaAddress"))
                mediaAddress = json.getString("mediaAddress");

            // The literal text "null" is treated as no address, so callers need only a null check.
            if("null".equals(mediaAddress))
                mediaAddress = null;

            // Only the level5, level7 and level10 entries are copied, and other keys are ignored.
            // A failure midway keeps the entries already put.
            if(json.has("addressMap"))
            {
                JSONObject map = json.getJSONObject("addressMap");
                if(map.has("level5"))
                    addressMap.put("level5", map.getString("level5"));
                if(map.has("level7"))
                    addressMap.put("level7", map.getString("level7"));
                if(map.has("level10"))
                    addressMap.put("level10", map.getString("level10"));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getMediaAddress()
    {
        return mediaAddress;
    }

    public Map<String, String> getAddressMap()
    {
        return addressMap;
    }

    /**
     * Empties the map in place, so a map already returned by getAddressMap is emptied too.
     */
    public void clearAddressMap()
    {
        addressMap.clear();
    }
}
