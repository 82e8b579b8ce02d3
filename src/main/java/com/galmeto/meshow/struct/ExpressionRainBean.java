/*
 * Expression-rain message whose list holds one entry per falling image, each with a source and a
 * duration.
 */
package com.galmeto.meshow.struct;

import java.util.List;

/**
 * 表情雨消息：要飘落的表情图片和持续时间
 */
public class ExpressionRainBean {

    /**
     * getContents returns this field as it is, so it can be null or empty.
     */
    private List<ContentsBean> contents;

    public List<ContentsBean> getContents() {
        return contents;
    }

    public static class ContentsBean {
        private String source;
        private int duration;

        public String getSource() {
            return source;
        }

        public int getDuration() {
            return duration;
        }
    }
}
