/*
 * parse() fills the Range created in the constructor with paired source and target values: the
 * actor ids go into startTime and endTime, the receive scores into x and y, and the two GameDan
 * values into width and height.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.struct.Range;

import org.json.JSONObject;

public class PkScoreParser extends BaseJsonParser {

    public Range score;

    public PkScoreParser(JSONObject json) {
        super(json);

        score = new Range();
    }

    public void onParsed() {

    }

    public void parse() {
        score.startTime = getLong("sourceActorId");
        score.endTime = getLong("targetActorId");
        score.x = getInt("sourceReceiveScore");
        score.y = getInt("targetReceiveScore");
        score.width = getInt("sourceGameDan");
        score.height = getInt("targetGameDan");
    }
}
