/*
 * Reads a live-stream address response: TagCode goes to the inherited code through setCode, and
 * parse returns getCode(), so a response without TagCode returns whatever code was already held.
 * Besides the stream address it keeps the cdn type and redirect flag; type is only stored by the
 * constructor.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamParser extends ResponseParser {

    public boolean redirect = true;

    public String liveStream;

    public String streamUrl;

    public int type;

    public int cdnType;

    public LiveStreamParser(int type) {
        this.type = type;
    }

    @Override
    public long parse(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObj = new JSONObject(jsonString);

                String tag = jsonObj.optString("TagCode", null);
                if (!TextUtils.isEmpty(tag)) {
                    try {
                        setCode(Long.parseLong(tag));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                cdnType  = jsonObj.optInt("cdnType",1);
                // A missing "redirect" counts as 1, so redirect is true unless the server sends
                // another number, e.g. 0 gives false.
                redirect = jsonObj.optInt("redirect", 1) == 1;
                liveStream = jsonObj.optString("liveStream", null);
                if (!TextUtils.isEmpty(liveStream)) {
                    // Drops the query string: "a/b?k=1" gives "a/b". An empty or missing
                    // liveStream leaves streamUrl at its previous value.
                    streamUrl = liveStream.split("\\?")[0];
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCode();
    }

    public String getLiveStream() {
        return liveStream;
    }
}
