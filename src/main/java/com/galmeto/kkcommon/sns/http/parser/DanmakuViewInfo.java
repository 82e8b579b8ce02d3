package com.galmeto.kkcommon.sns.http.parser;

/**
 * Passed to the chat listener's onDanmakuInfo; the listener reads nothing from it.
 */
public class DanmakuViewInfo {
}
