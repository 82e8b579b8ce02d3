/*
 * Parses the signature reply, returning TagCode as a number and keeping the sig string. Empty
 * input, bad JSON or a missing or non-numeric TagCode gives -1. sig is read only after TagCode
 * parses, so it stays null on that failure, and a reply without sig yields an empty string.
 */
package com.galmeto.bangim.app.common.model;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSigResult extends ResponseParser {
    private String sig;

    public String getSig() {
        return sig;
    }

    @Override
    public long parse(String jsonStr) {
        long tagCode = -1;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                json = new JSONObject(jsonStr);
                tagCode = Long.parseLong(json.optString("TagCode"));
                sig = json.optString("sig");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return tagCode;
    }
}
