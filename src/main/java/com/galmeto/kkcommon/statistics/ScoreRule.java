package com.galmeto.kkcommon.statistics;

/**
 * How long a user action keeps its score: unitCount units of unitType (2 hours, 3 days).
 */
public class ScoreRule {

    public static final int UNIT_HOUR = 2;

    public static final int UNIT_DAY = 3;

    public int unitType;

    public int unitCount;

    public ScoreRule(int unitType, int unitCount) {
        this.unitType = unitType;
        this.unitCount = unitCount;
    }
}
