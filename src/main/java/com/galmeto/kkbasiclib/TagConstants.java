/*
 * Holds shared string constants: a "kktv." prefix, a topic name, and the visitor keys grouped in
 * VisitorKeys.
 */
package com.galmeto.kkbasiclib;

/**
 * 通用常量
 */
public class TagConstants {
    public static String prefix="kktv.";
    public static String hotCommentTopic="DongTai.Hot.Comment";

    public static class VisitorKeys{
        public static String visitorIdKey="visitorId";
        public static String visitorNameKey="visitorName";
        public static String canShowVisitorKey="canShowVisitor";
    }
}
