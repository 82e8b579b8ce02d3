/*
 * Parses only the TagCode of a reply and keeps the raw string. Empty input, bad JSON or a missing
 * or non-numeric TagCode returns -1. raw is set only after TagCode parses, so it stays unset on
 * failure.
 */
package com.galmeto.bangim.app.common.model;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TagCodeResult extends ResponseParser {
    String raw;

    @Override
    public long parse(String jsonStr) {
        long tagCode = -1;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                json = new JSONObject(jsonStr);
                tagCode = Long.parseLong(json.optString("TagCode"));
                raw = jsonStr;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return tagCode;
    }
}
