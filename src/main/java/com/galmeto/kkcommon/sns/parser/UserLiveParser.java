/*
 * Reads liveType, screenType and roomSource from a live status response into public fields. A
 * non-zero TagCode returns at once without touching them, while a missing TagCode still lets them
 * be read.
 */
package com.galmeto.kkcommon.sns.parser;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLiveParser extends ResponseParser {
    private final String TAG = "UserLiveParser";

    private String liveTypeKey = "liveType";
    private String screenTypeKey = "screenType";
    private String roomSourceKey = "roomSource";
    public int liveType;
    public int screenType;
    public int roomSource;

    @Override
    public long parse(String jsonStr) {
        Log.i(TAG, "jsonStr->" + jsonStr);
        long tagCode = -1;

        try {
            json = new JSONObject(jsonStr);

            if (json.has("TagCode")) {
                String strCode = json.getString("TagCode");
                if (strCode != null) {
                    tagCode = Long.parseLong(strCode);
                }

                if (tagCode != 0) {
                    return tagCode;
                }
            }

            // Each field is set only when its key is present, so a reused instance keeps earlier
            // values for missing keys.
            if (json.has(liveTypeKey)) {
                liveType = json.getInt(liveTypeKey);
            }

            if (json.has(screenTypeKey)) {
                screenType = json.getInt(screenTypeKey);
            }

            if (json.has(roomSourceKey)) {
                roomSource = json.getInt(roomSourceKey);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success parse returns the inherited getCode() rather than the local tagCode, and a
        // NumberFormatException from a non-numeric TagCode is not caught here.
        return getCode();
    }
}
