/*
 * Parses "punishmentList" in the constructor into Tag entries, mapping punishmentId to code, name
 * to label and content to value. punishmentList stays null when the key is missing or empty.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunishmentListParser extends BaseJsonParser {
    public PunishmentListParser(JSONObject json) {
        super(json);
        try {
            String info = getString("punishmentList");
            if (!TextUtils.isEmpty(info)){
                JSONArray jArray = new JSONArray(info);
                if ((null != jArray) && (jArray.length() > 0)) {
                    // Created only once the array has at least one element, so callers see null
                    // rather than an empty list for [].
                    punishmentList = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        // A non-object element throws and ends the loop through the outer catch,
                        // keeping the entries added before it.
                        JSONObject jObject = jArray.getJSONObject(i);
                        if (null != jObject) {
                            Tag tag = new Tag();
                            tag.code = jObject.optInt("punishmentId");
                            tag.label = jObject.optString("name");
                            tag.value = jObject.optString("content");
                            punishmentList.add(tag);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Tag> punishmentList;

    public void onStart() {

    }

    public void onParsed() {

    }
}
