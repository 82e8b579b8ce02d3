/*
 * Builds the contest prop list in the constructor: propResource is copied, and the "pkPropList"
 * array, read as text, becomes RoomItem entries whose fields are filled from the keys named on
 * each line. propList stays null when the key is missing or empty or the array has no elements.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkPropListParser extends BaseJsonParser {
    public PkPropListParser(JSONObject json) {
        super(json);
        try {
            // Assigned before the list is touched, so it keeps its value even when parsing the
            // list fails.
            propResource = getString("propResource");
            String prop = getString("pkPropList");
            if (!TextUtils.isEmpty(prop)){
                JSONArray jPropArray = new JSONArray(prop);
                if ((null != jPropArray) && (jPropArray.length() > 0)) {
                    propList = new ArrayList<>();
                    for (int i = 0; i < jPropArray.length(); i++) {
                        // A non-object element throws here, and the catch sits outside the loop,
                        // so the items before it are kept and the rest are dropped; [obj, 7, obj]
                        // gives a one-item list.
                        JSONObject jProp = jPropArray.getJSONObject(i);
                        if (null != jProp) {
                            RoomItem item = new RoomItem();
                            item.giftId = jProp.optLong("propId");
                            item.unit = jProp.optString("icon");
                            item.count = jProp.optInt("type");
                            item.sortOrder = jProp.optInt("effect");
                            item.expireTime = jProp.optLong("duration");
                            item.price = jProp.optInt("count");
                            item.giftName = jProp.optString("name");
                            item.description = jProp.optString("production");
                            propList.add(item);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String propResource;
    public ArrayList<RoomItem> propList;

    public void onStart() {

    }

    public void onParsed() {

    }
}
