/*
 * Turns the "shareContentList" array of a message into ShareContent objects, one per object
 * element, copying type, title, subtitle, url, image url and content. Callers read the result
 * through getShareContents after calling parse.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.struct.ShareContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The room's share contents, from "shareContentList". Missing fields keep the ShareContent
 * defaults.
 */
public class ShareContentParser extends BaseJsonParser {
    private ArrayList<ShareContent> shareContents;

    public ShareContentParser(JSONObject json) {
        super(json);
    }

    /**
     * shareContents stays null when the list is absent.
     */
    public void parse() {
        // Requires a non-null json object. A missing key and a non-array value both return early
        // here.
        JSONArray arr = json.optJSONArray("shareContentList");
        if (arr == null) {
            return;
        }
        shareContents = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            // Non-object elements are skipped, so the result can be shorter than the array and
            // indexes don't line up.
            JSONObject item = arr.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ShareContent content = new ShareContent();
            content.setType(item.optInt("type"));
            content.setTitle(item.optString("title", null));
            content.setSubtitle(item.optString("subTitle", null));
            content.setUrl(item.optString("url", null));
            content.setImageUrl(item.optString("imageUrl", null));
            content.setContent(item.optString("content", null));
            shareContents.add(content);
        }
    }

    /**
     * Null before parse.
     */
    public ArrayList<ShareContent> getShareContents() {
        return shareContents;
    }
}
