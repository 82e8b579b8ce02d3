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

    private LevelConfig levelConfig;

    /**
     * Returns 0 with a filled LevelConfig. Any exception gives -1 and leaves getLevelConfig
     * returning null. TagCode is not checked.
     */
    @Override
    public long parse(String jsonString) {
        try {
            json = new JSONObject(jsonString);
            levelConfig = new LevelConfig();
            // A missing key reads as 0 through getInt2 and does not fail the parse.
            levelConfig.setLevel(getInt2(levelKey));
            levelConfig.setLevelValue(getInt2(levelValueKey));
            levelConfig.setMinValue(getInt2(minValueKey));
            levelConfig.setMaxValue(getInt2(maxValueKey));
            levelConfig.setConsum(getInt2(consumKey));
            levelConfig.setEarn(getInt2(earnKey));
            levelConfig.setLive(getInt2(liveKey));
            levelConfig.setWatch(getInt2(watchKey));

        } catch (Exception e) {
            levelConfig = null;
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public LevelConfig getLevelConfig() {
        return levelConfig;
    }
}
