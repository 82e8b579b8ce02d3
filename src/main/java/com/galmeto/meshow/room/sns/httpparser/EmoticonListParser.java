/*
 * Reads an emoticonList array from a JSON response into TagListBean items, each with a
 * description, keyword, times and a list of image URLs. The list is reached only when TagCode is
 * present and equals 0, and parse returns that code. Results are read through emoticons or
 * getEmoticons. The inner try keeps a bad element from changing the returned code, so a 0 result
 * may come with a partial list.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.struct.TagListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmoticonListParser extends ResponseParser {

    private final String tag = EmoticonListParser.class.getSimpleName();
    /**
     * Created once in the constructor and appended to by every successful parse, never cleared.
     */
    public ArrayList<TagListBean> emoticons;

    public EmoticonListParser() {
        emoticons = new ArrayList<>();
    }

    public List<TagListBean> getEmoticons() {
        return emoticons;
    }

    @Override
    public long parse(String jsonString) {
        // Stays -1 when TagCode is missing, so such a response skips the list entirely.
        long response = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String code = json.getString("TagCode");
                if (code != null) {
                    response = Long.parseLong(code);
                }
                if (response == 0) {
                    String strList = getString("emoticonList");
                    if (!TextUtils.isEmpty(strList)) {
                        try {
                            JSONArray jsonArr = new JSONArray(strList);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject tagJson = (JSONObject) jsonArr.get(i);
                                TagListBean tagListItem = new TagListBean();
                                tagListItem.title = tagJson.optString("desc");
                                tagListItem.tagsText = tagJson.optString("keyword");
                                tagListItem.startTime = tagJson.optLong("startTime");
                                // endTime is stored in count. optLong yields 0 when the key is
                                // absent.
                                tagListItem.count = tagJson.optLong("endTime");
                                // emoticonURL is itself a JSON array string: an array of two URL
                                // strings gives names two entries. When the string is empty, names
                                // is left unassigned rather than set to an empty list.
                                String imageUrlStr = tagJson.optString("emoticonURL");
                                if (!TextUtils.isEmpty(imageUrlStr)) {
                                    tagListItem.names = new ArrayList<>();
                                    JSONArray imageUrls = new JSONArray(imageUrlStr);
                                    for (int j = 0; j < imageUrls.length(); j++) {
                                        tagListItem.names.add(imageUrls.getString(j));
                                    }
                                }
                                emoticons.add(tagListItem);
                            }
                        } catch (Exception e) {
                            // Reached for a non-object element or a malformed URL array. The loop
                            // stops, the items already added stay, and response remains 0.
                            Logger.error(tag, "get flutter failed");
                            e.printStackTrace();
                        }
                    } else {
                        Logger.error(tag, "flutter List null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached for invalid outer JSON or a non-numeric TagCode.
            response = -1;
        }
        return response;
    }

}
