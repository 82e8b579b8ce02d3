/*
 * Data for one noble entrance animation, held mostly in public fields.
 */
package com.galmeto.meshow.struct;

/**
 * 贵族进场动画：type 1 图片，type 2 动画(playType 0 为apng，否则播放视频)
 */
public class NobilityAniBean {
    public int type;
    public int playType;
    public int level;
    public String nickname;
    public String animationUrl;
    public String playVideo;
    public long price;
    /**
     * Private and read through getAnimationType, unlike the public fields beside it.
     */
    private int animationType;

    public int getAnimationType() {
        return animationType;
    }
}
