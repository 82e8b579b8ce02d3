/*
 * Parses a user-list reply into ImUserInfo objects. When TagCode is 0 it reads the userList array,
 * copying id, nickname, actor flag, levels and gender. It prefixes the portrait with pathPrefix
 * and sets the role only when siteAdmin is present. A missing TagCode returns -1. Any exception,
 * such as bad JSON, an absent userList or a non-object element, also returns -1 and keeps the
 * users added before the failure.
 */
package com.galmeto.bangim.app.common.model;

import android.text.TextUtils;

import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListResult extends ResponseParser {

    private ArrayList<ImUserInfo> users = new ArrayList<>();

    @Override
    public long parse(String s) {
        long tagCode = -1;
        try {
            json = new JSONObject(s);

            if (json.has("TagCode")) {
                String tempTag = json.getString("TagCode");

                if (tempTag != null) {
                    tagCode = Long.parseLong(tempTag);
                }

                if (0 == tagCode) {
                    json = new JSONObject(s);
                    String res = json.optString("userList");
                    String pathPrefix = json.optString("pathPrefix");
                    JSONArray rows = new JSONArray(res);
                    int len = rows.length();
                    JSONObject userJson;
                    ImUserInfo userInfo;
                    for (int i = 0; i < len; i++) {
                        userJson = (JSONObject) rows.get(i);
                        userInfo = new ImUserInfo();

                        userInfo.setUserId(userJson.optLong("userId"));
                        userInfo.setNickname(userJson.optString("nickName"));
                        userInfo.setActor(userJson.optInt("isActor"));
                        // optString gives "null" for a JSON null, so that text and an empty value
                        // both leave the portrait unset. Otherwise a pathPrefix of p/ and a
                        // portrait of a.jpg give p/a.jpg.
                        String portrait = userJson.optString("portrait");
                        //头像地址拼接前缀
                        if (!TextUtils.isEmpty(portrait) && !portrait.equals("null")) {
                            userInfo.setPortrait(pathPrefix + userJson.optString("portrait"));
                        }

                        // -1 is the default when siteAdmin is absent, and in that case the role
                        // keeps whatever ImUserInfo starts with.
                        int siteAdmin = userJson.optInt("siteAdmin", -1);
                        if (siteAdmin != -1) {
                            userInfo.setRole(siteAdmin);
                        }
                        userInfo.setActorLevel(userJson.optInt("actorLevel"));
                        userInfo.setRichLevel(userJson.optInt("richLevel"));

                        userInfo.setGender(userJson.optInt("gender"));

                        users.add(userInfo);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            tagCode = -1;
        }
        return tagCode;

    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<ImUserInfo> getUsers() {
        return users;
    }
}
