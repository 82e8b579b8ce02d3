/*
 * Handles a reply about the user id fixed at construction. Only TagCode is read from the reply,
 * and every state change goes to the shared CommonSetting instance.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.CommonSetting;

import org.json.JSONObject;

/**
 * When TagCode is 0, takes userId off the followed users and lowers the follow count by one.
 */
public class FollowStatusParser  extends ResponseParser {
    public long getUserId() {
        return userId;
    }

    private long userId;
    public FollowStatusParser(long userId)
    {
        this.userId = userId;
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
                if(tag == 0)
                {
                    // The publish refresh flag is set before the profile and count are updated; a
                    // missing or nonzero TagCode changes nothing.
                    CommonSetting.getInstance().setPublishRefresh(true);
                    CommonSetting.getInstance().getProfile().removeFollowId(userId);
                    int count = CommonSetting.getInstance().getFollowCount();
                    count--;
                    CommonSetting.getInstance().setFollowCount(count);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and tag keeps any value already parsed.
            e.printStackTrace();
        }
        return tag;

    }
}
