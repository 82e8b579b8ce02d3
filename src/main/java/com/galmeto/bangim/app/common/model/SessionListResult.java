/*
 * Parses the session-list reply. It reads TagCode as a number and, only when it is 0, appends the
 * ids from sessionList and generalSessionList to the two public lists. A missing TagCode or any
 * exception gives -1.
 */
package com.galmeto.bangim.app.common.model;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionListResult extends ResponseParser {
    public ArrayList<Long> sessionIds = new ArrayList<>();
    public ArrayList<Long> generalSessionIds = new ArrayList<>();

    /**
     * parse only appends, so each reply needs a new instance, as GetSessionListReq.createResult
     * provides. An exception partway through a list leaves the ids read so far in place. Example:
     * {"TagCode":"0","sessionList":[3,4]} returns 0 with sessionIds [3, 4] and generalSessionIds
     * empty.
     */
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
                    if (json.has("sessionList")) {
                        String list = json.optString("sessionList");

                        JSONArray array = new JSONArray(list);

                        int len = array.length();

                        for (int i = 0; i < len; i++) {
                            sessionIds.add(array.getLong(i));
                        }
                    }

                    if (json.has("generalSessionList")) {
                        String list = json.optString("generalSessionList");

                        JSONArray array = new JSONArray(list);

                        int len = array.length();

                        for (int i = 0; i < len; i++) {
                            generalSessionIds.add(array.getLong(i));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            tagCode = -1;
        }
        return tagCode;

    }
}
