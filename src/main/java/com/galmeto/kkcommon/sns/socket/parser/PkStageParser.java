/*
 * Maps a PK stage message onto a RoomInfo whose fields are reused under other names: the PK id
 * goes to ownerId, the current stage to flag and the remaining time to updateTime. parse creates
 * the RoomInfo and fills the scalar fields. It then fills the stage durations and the two team
 * records that buildTeamInfo builds. getPkInfo returns the latest result.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.MessageRecord;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a RoomInfo from a PK message. Stage durations come from "stageInfo", and each side comes
 * from its team info with the portrait prefixed by "pathPrefix".
 */
public class PkStageParser extends BaseJsonParser {
    private final static String TAG = PkStageParser.class.getSimpleName();

    private RoomInfo pkInfo;

    private String pkIdKey = "pkId";
    private String pkTypeKey = "pkType";
    private String currentStageKey = "currentStage";
    private String leftTimeKey = "leftTime";
    private String musicIdKey = "musicId";
    private String stageInfoKey = "stageInfo";
    private String readyStageDurationKey = "readyStageDuration";
    private String pKingDurationKey = "pKingDuration";
    private String punishDurationKey = "punishDuration";

    private String sourceTeamInfoKey = "sourceTeamInfo";
    private String targetTeamInfoKey = "targetTeamInfo";
    private String userIdKey = "userId";
    private String nicknameKey = "nickname";
    private String pathPrefixKey = "pathPrefix";
    private String portraitKey = "portrait";
    private String actorLevelKey = "actorLevel";
    private String pkTotalKey = "pkTotal";

    public PkStageParser(JSONObject json) {
        super(json);
    }

    public RoomInfo getPkInfo() {
        return pkInfo;
    }

    /**
     * A new RoomInfo is created on every call, so getPkInfo returns null before the first parse. A
     * JSONException leaves the later fields at their defaults.
     */
    public void parse() {
        Logger.info(TAG, "jo : " + json);
        try {
            pkInfo = new RoomInfo();

            pkInfo.ownerId = getLong(pkIdKey);

            pkInfo.pkType = getInt(pkTypeKey);

            pkInfo.flag = getInt(currentStageKey);

            pkInfo.updateTime = getInt(leftTimeKey);

            pkInfo.musicId = getLong(musicIdKey);

            // Read once and passed to both team builders.
            String prefix = getString(pathPrefixKey);

            String stageJson = getString(stageInfoKey);

            // stageInfo is text holding a JSON object. The three durations go into
            // readyStageDuration, startTime and endTime, each 0 if missing.
            if (stageJson != null) {
                JSONObject jo = new JSONObject(stageJson);
                pkInfo.readyStageDuration = jo.optInt(readyStageDurationKey);
                pkInfo.startTime = jo.optInt(pKingDurationKey);
                pkInfo.endTime = jo.optInt(punishDurationKey);
            }

            String sourceTeamInfoJson = getString(sourceTeamInfoKey);
            // Each team is optional, and a missing one leaves that side null. Malformed text for
            // the source team throws before the target team is read.
            if (sourceTeamInfoJson != null) {
                JSONObject jo = new JSONObject(sourceTeamInfoJson);
                pkInfo.sourceTeamInfo = buildTeamInfo(prefix, jo);
            }

            String targetTeamInfoJson = getString(targetTeamInfoKey);
            if (targetTeamInfoJson != null) {
                JSONObject jo = new JSONObject(targetTeamInfoJson);
                pkInfo.targetTeamInfo = buildTeamInfo(prefix, jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No work happens after parse; all fields are set there.
     */
    public void onParsed() {

    }

    /**
     * Maps a team object onto a MessageRecord: userId to timestamp, nickname to text, prefixed
     * portrait to sender, actorLevel to type and pkTotal to status.
     */
    private MessageRecord buildTeamInfo(String prefix, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        MessageRecord mr = new MessageRecord();

        // For missing keys, optLong and optInt give 0 and optString gives an empty string.
        mr.timestamp = jo.optLong(userIdKey);

        mr.text = jo.optString(nicknameKey);

        String url = jo.optString(portraitKey);
        // An empty portrait leaves sender unset instead of storing the bare prefix.
        if (!TextUtils.isEmpty(url)) {
            mr.sender = prefix + url;
        }

        mr.type = jo.optInt(actorLevelKey);

        mr.status = jo.optInt(pkTotalKey);

        return mr;
    }
}
