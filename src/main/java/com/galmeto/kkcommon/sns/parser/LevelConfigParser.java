/*
 * Reads eight integer level fields from a flat JSON object into a new LevelConfig. It returns 0 on
 * success, and -1 with a null config when the text is not valid JSON.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkbasiclib.struct.LevelConfig;

import org.json.JSONObject;

/**
 * 等级配置解析器
 *
 */
public class LevelConfigParser extends ResponseParser {
    private final String levelKey = "level";
    private final String levelValueKey = "levelValue";
    private final String minValueKey = "minValue";
    private final String maxValueKey = "maxValue";
    private final String consumKey = "consum";
    private final String earnKey = "earn";
    private final String liveKey = "live";
    private final String watchKey = "watch";

    /**
     * Null until the first successful parse, and set back to null by any later failed parse.
     */
    private LevelConfig levelConfig;

    @Override
    public long parse(String jsonString) {
        try {
            json = new JSONObject(jsonString);
            levelConfig = new LevelConfig();
            // A missing key reads as 0 through getInt and does not fail the parse.
            levelConfig.setLevel(getInt(levelKey));
            levelConfig.setLevelValue(getInt(levelValueKey));
            levelConfig.setMinValue(getInt(minValueKey));
            levelConfig.setMaxValue(getInt(maxValueKey));
            levelConfig.setConsum(getInt(consumKey));
            levelConfig.setEarn(getInt(earnKey));
            levelConfig.setLive(getInt(liveKey));
            levelConfig.setWatch(getInt(watchKey));

        } catch (Exception e) {
            levelConfig = null;
            e.printStackTrace();
            return -1;
        }
        // TagCode is not consulted, so an error reply that is valid JSON still returns 0, with its
        // missing fields at 0.
        return 0;
    }

    public LevelConfig getLevelConfig() {
        return levelConfig;
    }
}
