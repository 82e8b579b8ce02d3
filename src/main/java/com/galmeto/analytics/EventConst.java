/*
 * Holds the key names for analytics event JSON as string constants and nothing else.
 */
package com.galmeto.analytics;

/**
 * 统计事件 json 的字段名
 */
public class EventConst {
    public static final String EVENT_TYPE = "eventType";
    public static final String ENGINE_VERSION = "engineVersion";
    public static final String IS_ACTOR = "isActor";
    public static final String TIME = "time";
    public static final String SEQ = "seq";
    public static final String DATA = "data";
}
