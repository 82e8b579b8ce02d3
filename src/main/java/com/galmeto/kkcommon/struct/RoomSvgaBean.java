/*
 * Holds an SVGA animation response read by Gson, with mobileAnimationUrl mapped onto animationUrl,
 * plus a loop count, a music url and text placeholders.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.galmeto.kkcommon.room.gift.SvgaPlaceHolder;

import java.util.List;

/**
 * room svg response bean
 */
@Keep
public class RoomSvgaBean {

    /**
     * 动画地址
     */
    @SerializedName("mobileAnimationUrl")
    public String animationUrl;

    /**
     * 1=礼物
     */
    public int playType;

    /**
     * 播放次数
     */
    public int loops;

    /**
     * 1=全屏
     */
    public int screenType;


    public long playValue;
    /**
     * 音频下载地址
     */
    public String musicUrl;

    /**
     * 文字占位信息
     */
    public List<SvgaPlaceHolder> placeHolders;


    /**
     * Only playType 1 counts as a gift animation and only screenType 1 as full screen; any other
     * value, including the default 0, gives false.
     */
    public boolean isGiftAnimation() {
        return playType == 1;
    }

    public boolean isFullScreen() {
        return screenType == 1;
    }
}
