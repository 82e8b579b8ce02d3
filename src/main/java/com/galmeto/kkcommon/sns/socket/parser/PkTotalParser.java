/*
 * Reads a PK score update into public fields: the PK id and the running totals of the source and
 * target sides. The raw object is logged first.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class PkTotalParser extends BaseJsonParser {
    private static final String TAG = PkTotalParser.class.getSimpleName();

    /**
     * These keep their values from the last parse, so a later parse with a null json object leaves
     * them unchanged.
     */
    public int pkId;
    public int sourcePkTotal;
    public int targetPkTotal;

    private String pkIdKey = "pkId";
    private String sourcePkTotalKey = "sourcePkTotal";
    private String targetPkTotalKey = "targetPkTotal";

    public PkTotalParser(JSONObject json) {
        super(json);
    }

    /**
     * With a null json object, or with missing keys, pkId and both totals read as 0.
     */
    public void parse() {
        Logger.info(TAG, "jo : " + json);
        if (json != null) {
            pkId = json.optInt(pkIdKey);
            sourcePkTotal = json.optInt(sourcePkTotalKey);
            targetPkTotal = json.optInt(targetPkTotalKey);
        }
    }

}
