/*
 * Handles a follow reply by reading followId and followFansCount from followFansList. On TagCode 0
 * it records the followed id in the shared profile held by CommonSetting and raises the stored
 * follow count by one.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.CommonSetting;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowFansParser extends ResponseParser {
    public long getFollowId() {
        return followId;
    }

    private long followId;
    private int followFansCount;

    public FollowFansParser()
    {

    }


    @Override
    public long parse(String jsonStr) {

        long tag = -1;
        try {
            JSONObject root = new JSONObject(jsonStr);
            if (root.has("TagCode")) {
                String tagStr = root.getString("TagCode");
                if (tagStr != null)
                    tag = Long.parseLong(tagStr);
            }
            if (root.has("followFansList")) {
                JSONArray array = root.getJSONArray("followFansList");
                // Only a list of exactly one entry is read; any other length leaves followId at
                // its previous value, which is 0 on a fresh parser.
                if(array.length() == 1)
                {
                    followId = array.getJSONObject(0).getLong("followId");
                    followFansCount = array.getJSONObject(0).getInt("followFansCount");
                }
            }
            if(tag == 0)
            {
                // The follow count rises only when isFollowedUser is false for followId.
                if(!CommonSetting.getInstance().isFollowedUser(followId)) {
                    CommonSetting.getInstance().getProfile().addFollowId(followId);
                    int count = CommonSetting.getInstance().getFollowCount();
                    count++;
                    CommonSetting.getInstance().setFollowCount(count);
                }
            }
        } catch (Exception e) {
            // Any failure, such as an entry without followId, skips the profile update and still
            // returns the TagCode already parsed.
            e.printStackTrace();
        }
        return tag;

    }
}
